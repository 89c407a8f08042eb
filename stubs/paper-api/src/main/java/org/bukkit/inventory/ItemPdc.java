// Stand-in for the Paper server API: only what Valtelio uses.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import org.bukkit.NamespacedKey;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/** An item's persistent data: the {@code PublicBukkitValues} compound inside its custom data. */
final class ItemPdc implements PersistentDataContainer {
    private static final String ROOT = "PublicBukkitValues";

    private final Map<String, Object> components;

    ItemPdc(Map<String, Object> components) {
        this.components = components;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> values(boolean create) {
        Map<String, Object> customData = (Map<String, Object>) components.get(ItemStack.CUSTOM_DATA);
        if (customData == null) {
            if (!create) {
                return Map.of();
            }
            customData = new LinkedHashMap<>();
            components.put(ItemStack.CUSTOM_DATA, customData);
        }
        Object values = customData.get(ROOT);
        if (values == null) {
            if (!create) {
                return Map.of();
            }
            values = new LinkedHashMap<String, Object>();
            customData.put(ROOT, values);
        }
        return (Map<String, Object>) values;
    }

    @Override
    public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
        // Paper rejects a null key, type or value with an IllegalArgumentException; nothing is
        // checked here, and toPrimitive gets null where Paper passes an adapter context.
        values(true).put(key.asString(), type.toPrimitive(value, null));
    }

    @Override
    @SuppressWarnings("unchecked")
    public void remove(NamespacedKey key) {
        Map<String, Object> values = values(false);
        // Removing a key the item does not hold changes nothing (values(false) may be the immutable empty map).
        if (values.containsKey(key.asString()) && values.remove(key.asString()) != null && values.isEmpty()) {
            Map<String, Object> customData = (Map<String, Object>) components.get(ItemStack.CUSTOM_DATA);
            customData.remove(ROOT);
            if (customData.isEmpty()) {
                components.remove(ItemStack.CUSTOM_DATA);
            }
        }
    }

    @Override
    public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) {
        return type.getPrimitiveType().isInstance(values(false).get(key.asString()));
    }

    @Override
    public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
        Object raw = values(false).get(key.asString());
        if (raw == null) {
            return null;
        }
        if (!type.getPrimitiveType().isInstance(raw)) {
            throw new IllegalArgumentException("The value at " + key + " is no " + type.getPrimitiveType().getSimpleName());
        }
        return type.fromPrimitive(type.getPrimitiveType().cast(raw), null);
    }

    @Override
    public Set<NamespacedKey> getKeys() {
        Set<NamespacedKey> keys = new LinkedHashSet<>();
        for (String id : values(false).keySet()) {
            NamespacedKey key = NamespacedKey.fromString(id);
            if (key != null) {
                keys.add(key);
            }
        }
        return keys;
    }

    @Override
    public boolean isEmpty() {
        return values(false).isEmpty();
    }
}
