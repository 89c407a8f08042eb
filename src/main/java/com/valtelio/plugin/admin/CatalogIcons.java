/*
 * Chooses the item shown for a catalog entry in admin menus. Plain ids map straight to their
 * material; custom ids try a stored sample item, first under the canonical id and then the raw
 * one, use a material when that sample resolves to a plain id, and otherwise fall back to a single
 * copy of the sample, the entry's base material, or a barrier. The namespaced key marks icons with
 * the entry id they stand for.
 */
package com.valtelio.plugin.admin;

import com.valtelio.plugin.ValtelioPlugin;
import com.valtelio.plugin.craft.CompressedItemService;
import com.valtelio.plugin.craft.ItemTypeId;
import com.valtelio.plugin.policy.CompressionPolicyService;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;

/**
 * Resolves admin GUI icons for catalog entries.
 */
public final class CatalogIcons {
    private CatalogIcons() {
    }

    /**
     * Icon for a policy document key (plain {@code ns:key} or custom catalog id).
     */
    public static ItemStack forEntry(ValtelioPlugin plugin, CompressionPolicyService policy, String catalogId) {
        String id = CatalogItemId.canonicalize(catalogId, plugin.getCatalogRegistry(), plugin);
        if (!CatalogItemId.isCustomId(id)) {
            return materialIcon(id, policy);
        }

        ItemStack stored = plugin.getCatalogRegistry().sample(id);
        if (stored == null) {
            stored = plugin.getCatalogRegistry().sample(catalogId);
        }
        // An air sample counts as no sample and falls through to the base material.
        if (stored != null && !stored.getType().isAir()) {
            String resolved = ItemTypeId.resolvePlain(stored, plugin);
            if (resolved != null && !CatalogItemId.isCustomId(resolved)) {
                return materialIcon(resolved, policy);
            }
            // The stored sample is cloned and set to amount one rather than handed out as is.
            ItemStack icon = stored.clone();
            icon.setAmount(1);
            return icon;
        }

        String baseId = CatalogItemId.baseMaterialId(id, plugin.getCatalogRegistry());
        if (!CatalogItemId.isCustomId(baseId)) {
            return materialIcon(baseId, policy);
        }
        // Barrier is the last resort when neither a sample nor a plain base material exists.
        return new ItemStack(Material.BARRIER);
    }

    /**
     * When the id maps to no material, a wool icon coloured by allow state is shown instead: lime
     * when the id is listed, red when it is not.
     */
    private static ItemStack materialIcon(String catalogId, CompressionPolicyService policy) {
        try {
            return new ItemStack(CompressedItemService.blockIdToMaterial(catalogId));
        } catch (IllegalArgumentException ex) {
            boolean allowed = policy.isBlockListed(catalogId);
            return new ItemStack(allowed ? Material.LIME_WOOL : Material.RED_WOOL);
        }
    }

    /**
     * Key under the plugin namespace holding a catalog entry id in an item's persistent data.
     */
    public static NamespacedKey catalogEntryKey(ValtelioPlugin plugin) {
        return new NamespacedKey(plugin, "catalog_entry_id");
    }
}
