package com.valrerex.bukkit.item;

import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

/**
 * Merge gate for two stacks of the same type: fully similar stacks merge, otherwise
 * they merge when their {@link StackMergeKey} fingerprints match.
 */
public final class StackMergeIdentity {

    private StackMergeIdentity() {}

    /**
     * Air on either side never merges. Material is compared before isSimilar, so different
     * materials never reach the fingerprint. The key is built from a and checked against b.
     */
    public static boolean mergeable(@NotNull final ItemStack a, @NotNull final ItemStack b) {
        if (a.getType().isAir() || b.getType().isAir()) {
            return false;
        }
        if (a.getType() != b.getType()) {
            return false;
        }
        if (a.isSimilar(b)) {
            return true;
        }
        return StackMergeKey.of(a).matchesStack(b);
    }
}
