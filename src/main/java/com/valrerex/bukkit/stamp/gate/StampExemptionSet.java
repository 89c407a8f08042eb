package com.valrerex.bukkit.stamp.gate;

import java.util.List;

import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

/**
 * Group of {@link StampExemption}s attached to a
 * {@link com.valrerex.bukkit.stamp.identity.StampRegistration}. The set is
 * a logical OR — the stack is exempt from stamping if *any* exemption
 * matches.
 */
public final class StampExemptionSet {

    /**
     * Shared instance for every empty input, so none() and empty of() calls all return this same
     * object.
     */
    private static final StampExemptionSet EMPTY = new StampExemptionSet(List.of());

    private final List<StampExemption> exemptions;

    private StampExemptionSet(@NotNull List<StampExemption> exemptions) {
        this.exemptions = exemptions;
    }

    @NotNull
    public static StampExemptionSet none() {
        return EMPTY;
    }

    @NotNull
    public static StampExemptionSet of(@NotNull StampExemption... exemptions) {
        if (exemptions.length == 0) {
            return EMPTY;
        }
        // List.of copies the array, so later writes to the caller's varargs array do not change
        // this set.
        return new StampExemptionSet(List.of(exemptions));
    }

    @NotNull
    public static StampExemptionSet of(@NotNull List<StampExemption> exemptions) {
        if (exemptions.isEmpty()) {
            return EMPTY;
        }
        // Copied so later changes to the caller's list cannot alter this set.
        return new StampExemptionSet(List.copyOf(exemptions));
    }

    /** OR semantics: stack is exempt if any registered exemption matches. */
    public boolean isExempt(@NotNull ItemStack item) {
        // Stops at the first match; an empty set never exempts anything.
        for (StampExemption exemption : exemptions) {
            if (exemption.isExempt(item)) {
                return true;
            }
        }
        return false;
    }
}
