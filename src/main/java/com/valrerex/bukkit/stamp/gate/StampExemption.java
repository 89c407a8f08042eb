package com.valrerex.bukkit.stamp.gate;

import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

/**
 * Returns {@code true} when a stamp must not be written for this stack.
 */
@FunctionalInterface
public interface StampExemption {

    /**
     * Called once per stack; returning true skips writing the stamp for that stack.
     */
    boolean isExempt(@NotNull ItemStack item);
}
