package com.valrerex.bukkit.stamp.identity;

import com.valrerex.bukkit.item.StampContext;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

/**
 * Single-purpose hook applied to a stack during a stamp pass.
 */
@FunctionalInterface
public interface StampAdapter {

    /**
     * Applies this adapter to the stamped stack for the given player and context.
     */
    void apply(@NotNull ItemStack item, @NotNull Player player, @NotNull StampContext context);
}
