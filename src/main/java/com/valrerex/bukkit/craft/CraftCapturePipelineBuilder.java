package com.valrerex.bukkit.craft;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/** Accumulates handlers registered via {@link CraftCapturePipeline#install}. */
public final class CraftCapturePipelineBuilder {

	private final List<CraftCaptureHandler> handlers = new ArrayList<>();

	/** Registers one handler; may be called any number of times. */
	public @NotNull CraftCapturePipelineBuilder handler(@NotNull CraftCaptureHandler handler) {
		handlers.add(handler);
		return this;
	}

	/**
	 * Returns an immutable copy, so later handler() calls on this builder never change an
	 * installed list.
	 */
	List<CraftCaptureHandler> build() {
		return List.copyOf(handlers);
	}
}
