package com.valrerex.bukkit.stamp.identity;

import com.valrerex.bukkit.stamp.gate.StampExemptionSet;

import org.jetbrains.annotations.NotNull;

/**
 * One adapter on the registry: {@code id} identifies it, {@code order} is its
 * order value, {@code adapter} is the callback, and {@code exemptions} decide
 * which stacks it skips. Build via {@link #of(StampAdapterId, int, StampAdapter)}
 * and {@link #of(StampAdapterId, int, StampAdapter, StampExemptionSet)}.
 */
public record StampRegistration(
        @NotNull StampAdapterId id,
        int order,
        @NotNull StampAdapter adapter,
        @NotNull StampExemptionSet exemptions
) {

    /**
     * Form without exemptions, so the adapter applies to every stack.
     */
    @NotNull
    public static StampRegistration of(@NotNull StampAdapterId id,
                                        int order,
                                        @NotNull StampAdapter adapter) {
        // Reuses the shared empty exemption set rather than allocating one per registration.
        return new StampRegistration(id, order, adapter, StampExemptionSet.none());
    }

    /**
     * The order is stored as given; equal order values are not rejected here.
     */
    @NotNull
    public static StampRegistration of(@NotNull StampAdapterId id,
                                        int order,
                                        @NotNull StampAdapter adapter,
                                        @NotNull StampExemptionSet exemptions) {
        return new StampRegistration(id, order, adapter, exemptions);
    }

    @Override
    @NotNull
    public StampAdapterId id() {
        return id;
    }

    @Override
    @NotNull
    public StampAdapter adapter() {
        return adapter;
    }

    @Override
    @NotNull
    public StampExemptionSet exemptions() {
        return exemptions;
    }
}
