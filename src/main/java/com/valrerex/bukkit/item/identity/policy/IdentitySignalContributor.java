/*
 * A callback that inspects an item stack and reports identity signals into a collector.
 */
package com.valrerex.bukkit.item.identity.policy;

import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

@FunctionalInterface
public interface IdentitySignalContributor {

    void contribute(@NotNull ItemStack stack, @NotNull IdentitySignalCollector collector);
}
