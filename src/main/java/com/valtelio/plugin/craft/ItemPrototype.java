/*
 * Produces and reads serialized item prototypes, the byte snapshots that stand for one exact item.
 * They can come from a plain stack through CompressedItemService, from a compressed stack, or from
 * a catalog sample for custom ids. Here a null array means "no prototype", and an empty array is
 * treated the same way.
 */
package com.valtelio.plugin.craft;

import com.valtelio.plugin.ValtelioPlugin;
import com.valtelio.plugin.admin.CatalogItemId;
import com.valtelio.plugin.admin.CatalogRegistry;
import com.valrerex.bukkit.item.identity.CatalogIdentity;

import org.bukkit.inventory.ItemStack;

/** Capture and resolve per-item NBT prototypes for blocks and crafting. */
public final class ItemPrototype {

    private ItemPrototype() {}

    public static byte[] fromPlainStack(CompressedItemService items, ItemStack stack) {
        // Null and air stacks have no prototype and return null before the service is called.
        if (stack == null || stack.getType().isAir()) {
            return null;
        }
        return items.capturePrototype(stack);
    }

    public static byte[] fromCompressed(CompressedStack compressed) {
        if (compressed == null) {
            return null;
        }
        byte[] bytes = compressed.prototype();
        // The array is cloned so callers cannot change the compressed stack's own bytes, and an
        // empty array becomes null.
        return bytes == null || bytes.length == 0 ? null : bytes.clone();
    }

    /**
     * A prototype is required only for custom catalog ids; plain material ids get by without one.
     */
    public static boolean requiredFor(String blockId) {
        return CatalogItemId.isCustomId(blockId);
    }

    public static byte[] resolve(CompressedItemService items, String blockId, byte[] hint) {
        return resolve(items.plugin(), blockId, hint);
    }

    public static byte[] resolve(ValtelioPlugin plugin, String blockId, byte[] hint) {
        // A non-empty hint wins and is returned as a copy; only when it is missing or empty is the
        // catalog consulted.
        if (hint != null && hint.length > 0) {
            return hint.clone();
        }
        return catalogBytes(plugin, blockId);
    }

    public static byte[] catalogBytes(ValtelioPlugin plugin, String blockId) {
        // Returns null when there is no plugin, the id is not custom, the catalog is missing or
        // has no entry, or the sample is air.
        if (plugin == null || !CatalogItemId.isCustomId(blockId)) {
            return null;
        }
        CatalogRegistry catalog = plugin.getCatalogRegistry();
        if (catalog == null || !catalog.hasEntry(blockId)) {
            return null;
        }
        ItemStack sample = catalog.sample(blockId);
        // Captures with no strip keys, so the sample's full persistent data stays in the snapshot.
        return sample == null || sample.getType().isAir() ? null : ItemPrototypeCodec.capture(sample);
    }

    public static ItemStack decodeSample(byte[] prototype) {
        if (prototype == null || prototype.length == 0) {
            return null;
        }
        ItemStack sample = ItemPrototypeCodec.decode(prototype);
        return sample == null || sample.getType().isAir() ? null : sample;
    }

    /** Decoded prototype prepared with the catalog identity spec, for use as a recipe ingredient. */
    public static ItemStack normalizedIngredient(ValtelioPlugin plugin, byte[] prototype) {
        // Undecodable or air prototypes stop here as null, before the identity spec is applied.
        ItemStack sample = decodeSample(prototype);
        if (sample == null) {
            return null;
        }
        return CatalogIdentity.preparedCopy(sample, ItemTypeId.catalogSpec(plugin));
    }
}
