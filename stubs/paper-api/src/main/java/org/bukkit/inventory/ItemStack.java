// Stand-in for the Paper server API: only what Valtelio uses.
package org.bukkit.inventory;

import com.google.gson.Gson;
import io.papermc.paper.datacomponent.DataComponentType;
import io.papermc.paper.datacomponent.DataComponentTypes;
import io.papermc.paper.persistence.PersistentDataContainerView;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;
import net.kyori.adventure.text.Component;
import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;

/**
 * A stack of items: a type, an amount and its data components, keyed by component id. An item's
 * persistent data lives in {@code minecraft:custom_data} under {@code PublicBukkitValues}, as on a server.
 */
public class ItemStack implements Cloneable {
    static final String CUSTOM_DATA = "minecraft:custom_data";

    private Material type;
    private int amount;
    Map<String, Object> components = new LinkedHashMap<>();

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public static ItemStack empty() {
        return new ItemStack(Material.AIR, 0);
    }

    /** The type; an emptied stack (amount 0) reads as air, as on a server. */
    public Material getType() {
        return amount <= 0 ? Material.AIR : type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public boolean isEmpty() {
        return getType().isAir();
    }

    public int getMaxStackSize() {
        return type.getMaxStackSize();
    }

    public String translationKey() {
        return type.translationKey();
    }

    /** The custom name, else the item name, else the type's translatable name. */
    public Component effectiveName() {
        if (hasData(DataComponentTypes.CUSTOM_NAME)) {
            return getData(DataComponentTypes.CUSTOM_NAME);
        }
        if (hasData(DataComponentTypes.ITEM_NAME)) {
            return getData(DataComponentTypes.ITEM_NAME);
        }
        return Component.translatable(translationKey());
    }

    public boolean hasData(DataComponentType type) {
        return components.containsKey(type.getKey().asString());
    }

    @SuppressWarnings("unchecked")
    public <T> T getData(DataComponentType.Valued<T> type) {
        return (T) components.get(type.getKey().asString());
    }

    public <T> void setData(DataComponentType.Valued<T> type, T value) {
        components.put(type.getKey().asString(), value);
    }

    public void unsetData(DataComponentType type) {
        components.remove(type.getKey().asString());
    }

    /** The exposed data component types this stack carries. */
    public Set<DataComponentType> getDataTypes() {
        Set<DataComponentType> out = new LinkedHashSet<>();
        for (String id : components.keySet()) {
            DataComponentType type = DataComponentTypes.byId(id);
            if (type != null) {
                out.add(type);
            }
        }
        return out;
    }

    /** Copies the components that {@code filter} accepts from {@code source}; custom data comes along. */
    public void copyDataFrom(ItemStack source, Predicate<DataComponentType> filter) {
        for (Map.Entry<String, Object> entry : source.components.entrySet()) {
            DataComponentType type = DataComponentTypes.byId(entry.getKey());
            if (type == null || filter.test(type)) {
                components.put(entry.getKey(), StackMeta.deepCopy(entry.getValue()));
            }
        }
    }

    public boolean hasItemMeta() {
        return !components.isEmpty();
    }

    public ItemMeta getItemMeta() {
        return type.isAir() ? null : new StackMeta(StackMeta.copyComponents(components));
    }

    public boolean setItemMeta(ItemMeta meta) {
        components = meta == null ? new LinkedHashMap<>() : StackMeta.copyComponents(((StackMeta) meta).components);
        return true;
    }

    public boolean editMeta(Consumer<? super ItemMeta> consumer) {
        return editMeta(ItemMeta.class, consumer);
    }

    public <M extends ItemMeta> boolean editMeta(Class<M> metaClass, Consumer<? super M> consumer) {
        ItemMeta meta = getItemMeta();
        if (!metaClass.isInstance(meta)) {
            return false;
        }
        consumer.accept(metaClass.cast(meta));
        return setItemMeta(meta);
    }

    /** A read-only view of the persistent data. */
    public PersistentDataContainerView getPersistentDataContainer() {
        return new ItemPdc(StackMeta.copyComponents(components));
    }

    public boolean editPersistentDataContainer(Consumer<PersistentDataContainer> consumer) {
        consumer.accept(new ItemPdc(components));
        return true;
    }

    public boolean isSimilar(ItemStack other) {
        return other != null && other.type == type && StackMeta.encodeComponents(components).equals(StackMeta.encodeComponents(other.components));
    }

    /** The stack as plain data: id, count and each component in its text form (custom data as SNBT). */
    public Map<String, Object> serialize() {
        // The keys id, count and components differ from Bukkit's serialize, which writes v, type,
        // amount and meta; deserialize below also takes type and amount, but it never reads meta.
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("id", type.getKey().asString());
        out.put("count", amount);
        Map<String, Object> encoded = StackMeta.encodeComponents(components);
        if (!encoded.isEmpty()) {
            out.put("components", encoded);
        }
        return out;
    }

    public static ItemStack deserialize(Map<String, Object> data) {
        Object id = data.containsKey("id") ? data.get("id") : data.get("type");
        Material material = Material.matchMaterial(String.valueOf(id));
        if (material == null) {
            throw new IllegalArgumentException("Unknown item type " + id);
        }
        Object count = data.getOrDefault("count", data.getOrDefault("amount", 1));
        ItemStack stack = new ItemStack(material, ((Number) count).intValue());
        if (data.get("components") instanceof Map<?, ?> encoded) {
            stack.components = StackMeta.decodeComponents(encoded);
        }
        return stack;
    }

    public byte[] serializeAsBytes() {
        // The bytes are the UTF-8 JSON of serialize(), unlike Paper, which writes compressed NBT
        // with a data version, so bytes made by a server do not read here, and bytes made here do
        // not read on a server.
        return new Gson().toJson(serialize()).getBytes(StandardCharsets.UTF_8);
    }

    @SuppressWarnings("unchecked")
    public static ItemStack deserializeBytes(byte[] bytes) {
        Map<String, Object> data = new Gson().fromJson(new String(bytes, StandardCharsets.UTF_8), Map.class);
        return deserialize(data);
    }

    @Override
    public ItemStack clone() {
        try {
            ItemStack copy = (ItemStack) super.clone();
            copy.components = StackMeta.copyComponents(components);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ItemStack stack && stack.amount == amount && isSimilar(stack);
    }

    @Override
    public int hashCode() {
        // Only type and amount feed the hash, unlike Bukkit, which also mixes in the item meta, so
        // stacks that differ only in components collide here while equals still tells them apart.
        return type.hashCode() * 31 + amount;
    }

    @Override
    public String toString() {
        return "ItemStack{" + type + " x " + amount + (components.isEmpty() ? "" : ", " + StackMeta.encodeComponents(components)) + "}";
    }
}
