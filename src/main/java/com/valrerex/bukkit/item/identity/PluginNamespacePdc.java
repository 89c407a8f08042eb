/*
 * Removes persistent-data entries whose key namespace matches any of the given names, ignoring
 * case. The stack overloads check air, missing meta and the write policy, then edit the meta and
 * delegate to the container overloads. The single-namespace forms wrap their argument in a
 * one-element set.
 */
package com.valrerex.bukkit.item.identity;

import com.valrerex.bukkit.item.ItemStampIdentityPolicy;
import com.valrerex.bukkit.item.SafePersistentData;

import java.util.Locale;
import java.util.Set;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataContainer;
import org.jetbrains.annotations.NotNull;

/**
 * Clears plugin-owned PDC entries by namespace, compared case-insensitively.
 */
public final class PluginNamespacePdc {

    private PluginNamespacePdc() {
    }

    public static void clearNamespaces(@NotNull ItemStack stack, @NotNull Set<String> namespaces) {
        // Returns without touching anything for air, an empty namespace set, or a stack with no
        // meta yet, so no meta is created just to clear it.
        if (stack.getType().isAir() || namespaces.isEmpty() || !stack.hasItemMeta()) {
            return;
        }
        // The write policy can veto the edit, in which case the stack is left as it is.
        if (!ItemStampIdentityPolicy.mayWritePluginPersistentData(stack)) {
            return;
        }
        // editMeta applies the removal and stores the edited meta back on the stack.
        stack.editMeta(meta -> clearNamespaces(meta.getPersistentDataContainer(), namespaces));
    }

    public static void clearNamespaces(@NotNull PersistentDataContainer pdc, @NotNull Set<String> namespaces) {
        if (namespaces.isEmpty()) {
            return;
        }
        for (NamespacedKey key : SafePersistentData.keys(pdc)) {
            // Both sides are lower-cased, so MyPlugin and myplugin match. The key is removed once
            // and the inner loop stops at the first matching target.
            String ns = key.getNamespace().toLowerCase(Locale.ROOT);
            for (String target : namespaces) {
                if (ns.equals(target.toLowerCase(Locale.ROOT))) {
                    pdc.remove(key);
                    break;
                }
            }
        }
    }

    public static void clearNamespace(@NotNull ItemStack stack, @NotNull String namespace) {
        // Set.of rejects a null namespace, so callers must pass a non-null name.
        clearNamespaces(stack, Set.of(namespace));
    }

    public static void clearNamespace(@NotNull PersistentDataContainer pdc, @NotNull String namespace) {
        clearNamespaces(pdc, Set.of(namespace));
    }
}
