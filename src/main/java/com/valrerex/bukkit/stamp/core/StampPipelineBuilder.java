package com.valrerex.bukkit.stamp.core;

import com.valrerex.bukkit.stamp.identity.StampRegistration;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Fluent assembly for SHIRE stamp adapters, passed to
 * {@link StampPipeline#install(org.bukkit.plugin.java.JavaPlugin, java.util.function.Consumer)}.
 *
 * <p>{@link #build()} returns an unmodifiable copy of the added registrations.</p>
 */
public final class StampPipelineBuilder {

    /**
     * Kept in call order; duplicates are not rejected.
     */
    private final List<StampRegistration> registrations = new ArrayList<>();

    StampPipelineBuilder() {
    }

    /**
     * Adds an adapter. Execution order is derived from each registration's {@code order()}.
     */
    @NotNull
    public StampPipelineBuilder adapter(@NotNull StampRegistration registration) {
        registrations.add(registration);
        return this;
    }

    @NotNull
    List<StampRegistration> build() {
        // List.copyOf throws NullPointerException on a null registration, and later adapter calls
        // do not change a built list.
        return List.copyOf(registrations);
    }
}
