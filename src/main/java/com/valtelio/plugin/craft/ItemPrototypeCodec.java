/*
 * Turns an item into a one-item byte snapshot and back. It serializes in Paper's binary form and,
 * when decoding fails, falls back to YAML text that holds the item under the "item" key.
 */
package com.valtelio.plugin.craft;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.bukkit.NamespacedKey;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;

/** Compact per-item NBT snapshots stored on blocks and crafted outputs. */
public final class ItemPrototypeCodec {

    private static final String ROOT = "item";

    private ItemPrototypeCodec() {}

    /**
     * A null or air stack gives an empty array, not null. Callers that want null, such as
     * ItemPrototype.fromCompressed, convert it themselves.
     */
    public static byte[] capture(ItemStack stack, NamespacedKey... stripKeys) {
        if (stack == null || stack.getType().isAir()) {
            return new byte[0];
        }
        // Works on a clone set to amount 1, so the source stack is untouched and a stack of 1 or
        // of 64 gives identical bytes.
        ItemStack copy = stack.clone();
        copy.setAmount(1);
        if (stripKeys.length > 0) {
            // Each listed persistent-data key is removed from the copy before serializing, so
            // those keys never appear in the snapshot.
            copy.editPersistentDataContainer(pdc -> {
                        for (NamespacedKey key : stripKeys) {
                            pdc.remove(key);
                        }
                    });
        }
        return copy.serializeAsBytes();
    }

    public static ItemStack decode(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        try {
            return ItemStack.deserializeBytes(bytes);
        } catch (Exception ignored) {
            // Fall back to the YAML form.
            return decodeYaml(bytes);
        }
    }

    private static ItemStack decodeYaml(byte[] bytes) {
        YamlConfiguration yaml = new YamlConfiguration();
        try {
            yaml.loadFromString(new String(bytes, StandardCharsets.UTF_8));
        } catch (Exception ex) {
            return null;
        }
        return yaml.getItemStack(ROOT);
    }

    /**
     * Two nulls match, one null never matches, and otherwise the arrays are compared byte for
     * byte.
     */
    static boolean matches(byte[] left, byte[] right) {
        if (left == null && right == null) {
            return true;
        }
        if (left == null || right == null) {
            return false;
        }
        return Arrays.equals(left, right);
    }
}
