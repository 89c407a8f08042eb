/*
 * Undoes one CraftCapturePipeline install when closed. The handlers that install added are removed
 * from the shared pipeline. Only if the install retained infrastructure are the coalescer hub,
 * event bridge and work coordinator each released once. A volatile closed flag turns later close
 * calls into no-ops.
 */
package com.valrerex.bukkit.craft;

import com.valrerex.bukkit.dispatch.BukkitWorkEventBridge;
import com.valrerex.bukkit.runtime.WorkCoordinator;
import com.valrerex.bukkit.schedule.CoalescerHub;

import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;

/** Removes one install's handlers and, if that install manages infrastructure, releases it. */
public final class CraftCaptureInstallHandle implements AutoCloseable {

	private final JavaPlugin host;

	private final CraftCaptureHandler[] handlers;

	private final boolean manageInfrastructure;

	private volatile boolean closed = false;

	CraftCaptureInstallHandle(@NotNull JavaPlugin host,
	                          @NotNull CraftCaptureHandler[] handlers,
	                          boolean manageInfrastructure) {
		this.host = host;
		this.handlers = handlers;
		this.manageInfrastructure = manageInfrastructure;
	}

	@Override
	public void close() {
		if (closed) return;
		closed = true;
		// Unregistering may close the shared subscriber if these were the last handlers.
		CraftCapturePipeline.shared().unregister(handlers);
		if (manageInfrastructure) {
			CoalescerHub.release(host);
			BukkitWorkEventBridge.release();
			WorkCoordinator.shared().release();
		}
	}
}
