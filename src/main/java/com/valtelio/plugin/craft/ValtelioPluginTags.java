/*
 * Decides whether a stack is barred from compression by checking, in order, the pet-item identity
 * policy, the protected third-party namespaces from the identity environment, and the plugin's
 * configured protected tags; the first match returns true.
 */
package com.valtelio.plugin.craft;

import com.valtelio.plugin.ValtelioPlugin;
import com.valtelio.plugin.config.ProtectedItemTags;
import com.valrerex.bukkit.item.OperationalItemPdc;
import com.valrerex.bukkit.item.identity.policy.IdentityEnvironment;
import com.valrerex.bukkit.item.integration.catalog.BetterPetsIdentityPolicy;

import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

/**
 * Compression gates for pet items, protected third-party namespaces and configured protected tags.
 */
public final class ValtelioPluginTags {

    private ValtelioPluginTags() {}

    /** Whether the stack must not be compressed. */
    public static boolean isCompressProtectedItem(@NotNull ItemStack stack) {
        if (BetterPetsIdentityPolicy.isBetterPetsItem(stack)) {
            return true;
        }
        if (OperationalItemPdc.hasProtectedNamespace(stack, IdentityEnvironment.get().protectedThirdPartyNamespaces())) {
            return true;
        }
        ValtelioPlugin plugin = ValtelioPlugin.getInstance();
        // Without a loaded plugin instance the configured tags cannot be read, so only the first
        // two checks apply and the stack counts as compressible.
        if (plugin == null) {
            return false;
        }
        ProtectedItemTags tags = plugin.getProtectedItemTags();
        // Missing tag configuration also means the stack is not protected.
        return tags != null && tags.shouldSkipMetadataStamp(stack);
    }
}
