package com.valrerex.bukkit.item;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.NamespacedKey;
import org.bukkit.persistence.PersistentDataContainer;
import org.jetbrains.annotations.NotNull;

/** PDC key listing that yields an empty list when the container cannot be read. */
public final class SafePersistentData {

    private SafePersistentData() {}

    /**
     * Keys are copied into a new mutable list. Any RuntimeException while reading, even partway
     * through, yields an empty immutable list, never a partial one.
     */
    @NotNull
    public static List<NamespacedKey> keys(@NotNull final PersistentDataContainer pdc) {
        try {
            List<NamespacedKey> keys = new ArrayList<>();
            for (NamespacedKey key : pdc.getKeys()) {
                keys.add(key);
            }
            return keys;
        } catch (RuntimeException ignored) {
            return List.of();
        }
    }
}
