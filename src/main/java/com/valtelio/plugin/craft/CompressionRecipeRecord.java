/*
 * An immutable value naming one discovered recipe by kind string, block id, input level and slot
 * index, with equality taken from those four components. The factory methods fix the kind string
 * and use -1 for "no slot" on both compress kinds. keyId turns a record into a path-like key, and
 * toOperation converts it into a CraftOperation for crafting.
 */
package com.valtelio.plugin.craft;

import com.valtelio.plugin.ValtelioPlugin;

import java.util.Locale;

/**
 * Lightweight registry entry — identifies a recipe by kind, block, level and slot, never a full stack payload.
 */
public record CompressionRecipeRecord(String kind, String blockId, int inputLevel, int slotIndex) {

    public static CompressionRecipeRecord compress(String blockId, int inputLevel) {
        return new CompressionRecipeRecord("compress", blockId, inputLevel, -1);
    }

    public static CompressionRecipeRecord decompress(String blockId, int inputLevel, int slotIndex) {
        return new CompressionRecipeRecord("decompress", blockId, inputLevel, slotIndex);
    }

    public static CompressionRecipeRecord playerDecompress(String blockId, int inputLevel, int slotIndex) {
        return new CompressionRecipeRecord("player_decompress", blockId, inputLevel, slotIndex);
    }

    public static CompressionRecipeRecord playerCompress(String blockId, int inputLevel) {
        return new CompressionRecipeRecord("player_compress", blockId, inputLevel, -1);
    }

    /** Unique registry key path segment. */
    public String keyId() {
        // Example: decompress("Stone", 3, 4) gives "decompress/stone/3/s4", and compress("Stone",
        // 3) gives "compress/stone/3" because a -1 slot adds no segment. Only the block id is
        // lowercased, using the root locale so keys do not change with the server locale.
        String base = kind + "/" + blockId.toLowerCase(Locale.ROOT) + "/" + inputLevel;
        if (slotIndex >= 0) {
            return base + "/s" + slotIndex;
        }
        return base;
    }

    public CraftOperation.Type operationType() {
        // The substring test catches both decompress kinds; every other kind, including
        // player_compress, maps to COMPRESS.
        return kind.contains("decompress") ? CraftOperation.Type.DECOMPRESS : CraftOperation.Type.COMPRESS;
    }

    public CraftOperation toOperation() {
        return toOperation(null);
    }

    /** Builds the operation, with the block's catalog prototype when a plugin is given. */
    public CraftOperation toOperation(ValtelioPlugin plugin) {
        // The slot index and the player distinction are not carried into the operation.
        byte[] prototype = plugin == null ? null : ItemPrototype.catalogBytes(plugin, blockId);
        return new CraftOperation(operationType(), blockId, inputLevel, prototype);
    }
}
