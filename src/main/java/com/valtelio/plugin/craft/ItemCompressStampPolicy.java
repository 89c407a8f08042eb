/*
 * Decides whether legacy stamps should be stripped from a stack during crafting, from two tag
 * checks.
 */
package com.valtelio.plugin.craft;

import com.valtelio.plugin.config.ProtectedItemTags;

import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

/**
 * Decides when legacy stamps should be stripped during crafting.
 */
public final class ItemCompressStampPolicy {

    private ItemCompressStampPolicy() {}

    /**
     * True if either the plugin's protected-item tag or the configured skip-stamp rule matches the
     * stack.
     */
    public static boolean shouldStripLegacyStamps(@NotNull ItemStack stack, @NotNull ProtectedItemTags tags) {
        return ValtelioPluginTags.isCompressProtectedItem(stack) || tags.shouldSkipMetadataStamp(stack);
    }
}
