package com.valrerex.bukkit.craft;

import com.valrerex.bukkit.dispatch.BukkitWorkEventBridge;
import com.valrerex.bukkit.runtime.WorkCoordinator;
import com.valrerex.bukkit.schedule.CoalescerHub;

import java.util.List;
import java.util.function.Consumer;

import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;

/**
 * Process-wide pipeline that owns a single {@link CraftCaptureSubscriber}.
 * <p>
 * The subscriber records an ingredient snapshot per player on craft prep and fans out
 * prep / commit to the registered handlers.
 *
 * <p>Sibling plugins share this instance via {@link CraftCapturePipeline#shared()} and
 * {@link #install(JavaPlugin, Consumer)}. Use {@link #install(JavaPlugin, Consumer, boolean)} with
 * {@code manageInfrastructure=false} to contribute handlers while another lifecycle owner keeps
 * the coalescer and bridge alive. The subscriber is closed once no handlers remain.
 */
public final class CraftCapturePipeline {

	/**
	 * The single instance shared by all sibling plugins; all state changes go through its
	 * synchronized methods.
	 */
	private static final CraftCapturePipeline SHARED = new CraftCapturePipeline();

	/**
	 * Null whenever no handlers are installed. Install creates it and unregister drops it.
	 */
	private CraftCaptureSubscriber subscriber;

	private CraftCapturePipeline() {}

	/** Process-wide shared pipeline for sibling plugins. */
	public static @NotNull CraftCapturePipeline shared() {
		return SHARED;
	}

	/** Adds handlers from {@code configure} and ensures the pipeline is running for {@code host}. */
	public synchronized @NotNull CraftCaptureInstallHandle install(@NotNull JavaPlugin host,
	                                                               @NotNull Consumer<CraftCapturePipelineBuilder> configure) {
		return install(host, configure, true);
	}

	/**
	 * @param manageInfrastructure When {@code true}, this install retains
	 *                             {@link CoalescerHub}, {@link BukkitWorkEventBridge}, and
	 *                             {@link WorkCoordinator} for {@code host} and releases them on
	 *                             {@link CraftCaptureInstallHandle#close()}. Pass {@code false}
	 *                             when another plugin retains shared infrastructure.
	 */
	public synchronized @NotNull CraftCaptureInstallHandle install(@NotNull JavaPlugin host,
	                                                               @NotNull Consumer<CraftCapturePipelineBuilder> configure,
	                                                               boolean manageInfrastructure) {
		CraftCapturePipelineBuilder builder = new CraftCapturePipelineBuilder();
		configure.accept(builder);
		List<CraftCaptureHandler> added = builder.build();
		// An empty install is rejected. It could create a subscriber with no handlers, and only
		// unregister ever closes one.
		if (added.isEmpty()) {
			throw new IllegalArgumentException("CraftCapturePipeline.install requires at least one handler");
		}
		// Infrastructure is retained before the subscriber is created, so the shared coordinator
		// it registers with is held, and only once the handlers are built, so a failed install
		// holds nothing.
		if (manageInfrastructure) {
			CoalescerHub.retain(host);
			BukkitWorkEventBridge.ensureRegistered(host);
			WorkCoordinator.shared().retain();
		}
		// The first install after the last close creates the subscriber; later installs add to the
		// existing one.
		if (subscriber == null) {
			subscriber = new CraftCaptureSubscriber(WorkCoordinator.shared());
		}
		subscriber.addHandlers(added);
		// The handle keeps exactly these handlers, so closing it removes only this install's
		// handlers.
		return new CraftCaptureInstallHandle(host, added.toArray(new CraftCaptureHandler[0]),
				manageInfrastructure);
	}

	/**
	 * Closing the subscriber once the last handler leaves means the next install starts a fresh
	 * one.
	 */
	synchronized void unregister(@NotNull CraftCaptureHandler[] removed) {
		// With no subscriber there are no handlers left to remove.
		if (subscriber == null) return;
		subscriber.removeHandlers(removed);
		if (subscriber.isEmpty()) {
			subscriber.close();
			subscriber = null;
		}
	}
}
