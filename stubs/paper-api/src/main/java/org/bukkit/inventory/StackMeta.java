// Stand-in for the Paper server API: only what Valtelio uses.
package org.bukkit.inventory;

import com.destroystokyo.paper.profile.PlayerProfile;
import com.destroystokyo.paper.profile.ProfileProperty;
import io.papermc.paper.datacomponent.DataComponentType;
import io.papermc.paper.datacomponent.DataComponentTypes;
import io.papermc.paper.datacomponent.item.ItemLore;
import io.papermc.paper.datacomponent.item.TooltipDisplay;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.kyori.adventure.key.Key;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.gson.GsonComponentSerializer;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.persistence.PersistentDataContainer;

/** The item data of a stack as {@link ItemMeta}: a copy of its components, written back by setItemMeta. */
final class StackMeta implements SkullMeta, Damageable {
    private static final String NAME = "minecraft:custom_name";
    private static final String ITEM_NAME = "minecraft:item_name";
    private static final String LORE = "minecraft:lore";
    private static final String MODEL = "minecraft:item_model";
    private static final String MODEL_DATA = "minecraft:custom_model_data";
    private static final String GLINT = "minecraft:enchantment_glint_override";
    private static final String ENCHANTMENTS = "minecraft:enchantments";
    private static final String DAMAGE = "minecraft:damage";
    private static final String PROFILE = "minecraft:profile";
    private static final String FLAGS = "bukkit:item_flags";
    private static final String TOOLTIP = "minecraft:tooltip_display";
    private static final LegacyComponentSerializer LEGACY = LegacyComponentSerializer.legacySection();

    Map<String, Object> components;

    /**
     * Every stack gets this one class as its meta, so any item passes SkullMeta and Damageable
     * checks, and editMeta(SkullMeta.class, ...) succeeds even on a stone block; on a server the
     * meta class depends on the item type, and only heads give SkullMeta.
     */
    StackMeta(Map<String, Object> components) {
        this.components = components;
    }

    private void put(String id, Object value) {
        if (value == null) {
            components.remove(id);
        } else {
            components.put(id, value);
        }
    }

    @Override
    public boolean hasDisplayName() {
        return components.containsKey(NAME);
    }

    @Override
    public Component displayName() {
        return (Component) components.get(NAME);
    }

    @Override
    public void displayName(Component name) {
        put(NAME, name);
    }

    @Override
    public String getDisplayName() {
        return hasDisplayName() ? LEGACY.serialize(displayName()) : "";
    }

    @Override
    public void setDisplayName(String name) {
        put(NAME, name == null ? null : LEGACY.deserialize(name));
    }

    @Override
    public boolean hasItemName() {
        return components.containsKey(ITEM_NAME);
    }

    @Override
    public Component itemName() {
        return (Component) components.get(ITEM_NAME);
    }

    @Override
    public boolean hasLore() {
        return components.get(LORE) instanceof ItemLore lore && !lore.lines().isEmpty();
    }

    @Override
    public List<Component> lore() {
        return hasLore() ? new ArrayList<>(((ItemLore) components.get(LORE)).lines()) : null;
    }

    @Override
    public void lore(List<? extends Component> lore) {
        put(LORE, lore == null ? null : ItemLore.lore(lore));
    }

    @Override
    public List<String> getLore() {
        if (!hasLore()) {
            return null;
        }
        List<String> out = new ArrayList<>();
        lore().forEach(line -> out.add(LEGACY.serialize(line)));
        return out;
    }

    @Override
    public void setLore(List<String> lore) {
        if (lore == null) {
            put(LORE, null);
            return;
        }
        List<Component> lines = new ArrayList<>();
        lore.forEach(line -> lines.add(LEGACY.deserialize(line)));
        lore(lines);
    }

    @Override
    public boolean hasItemModel() {
        return components.containsKey(MODEL);
    }

    @Override
    public NamespacedKey getItemModel() {
        Key key = (Key) components.get(MODEL);
        return key == null ? null : new NamespacedKey(key.namespace(), key.value());
    }

    @Override
    public boolean hasCustomModelData() {
        return components.containsKey(MODEL_DATA);
    }

    @Override
    public boolean hasEnchants() {
        return components.get(ENCHANTMENTS) instanceof Map<?, ?> map && !map.isEmpty();
    }

    @Override
    public void setEnchantmentGlintOverride(Boolean override) {
        put(GLINT, override);
    }

    @Override
    public void addItemFlags(ItemFlag... flags) {
        Set<ItemFlag> set = EnumSet.noneOf(ItemFlag.class);
        set.addAll(getItemFlags());
        set.addAll(List.of(flags));
        // Flags are kept in their own entry and never touch the tooltip_display component, unlike
        // a server, where item flags hide the matching parts of the tooltip.
        put(FLAGS, set);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Set<ItemFlag> getItemFlags() {
        Object flags = components.get(FLAGS);
        return flags == null ? Set.of() : Set.copyOf((Set<ItemFlag>) flags);
    }

    @Override
    public boolean hasDamage() {
        return components.get(DAMAGE) instanceof Integer damage && damage > 0;
    }

    @Override
    public int getDamage() {
        return components.get(DAMAGE) instanceof Integer damage ? damage : 0;
    }

    @Override
    public void setDamage(int damage) {
        put(DAMAGE, damage);
    }

    @Override
    public void setPlayerProfile(PlayerProfile profile) {
        put(PROFILE, profile);
    }

    @Override
    public PersistentDataContainer getPersistentDataContainer() {
        return new ItemPdc(components);
    }

    @Override
    public StackMeta clone() {
        return new StackMeta(copyComponents(components));
    }

    static Map<String, Object> copyComponents(Map<String, Object> source) {
        Map<String, Object> out = new LinkedHashMap<>();
        source.forEach((id, value) -> out.put(id, deepCopy(value)));
        return out;
    }

    static Object deepCopy(Object value) {
        if (value instanceof Map<?, ?> map) {
            Map<String, Object> out = new LinkedHashMap<>();
            map.forEach((key, nested) -> out.put(String.valueOf(key), deepCopy(nested)));
            return out;
        }
        if (value instanceof List<?> list) {
            List<Object> out = new ArrayList<>();
            list.forEach(item -> out.add(deepCopy(item)));
            return out;
        }
        if (value instanceof Set<?> set) {
            return new LinkedHashSet<>(set);
        }
        if (value instanceof byte[] bytes) {
            return bytes.clone();
        }
        return value;
    }

    /** Each component in the text form a server writes: text as JSON, custom data as SNBT. */
    static Map<String, Object> encodeComponents(Map<String, Object> components) {
        Map<String, Object> out = new LinkedHashMap<>();
        components.forEach((id, value) -> out.put(id, encode(value)));
        return out;
    }

    private static Object encode(Object value) {
        if (value instanceof Component component) {
            return GsonComponentSerializer.gson().serialize(component);
        }
        if (value instanceof ItemLore lore) {
            List<String> lines = new ArrayList<>();
            lore.lines().forEach(line -> lines.add(GsonComponentSerializer.gson().serialize(line)));
            return lines;
        }
        if (value instanceof Map<?, ?> map) {
            return Snbt.write(map);
        }
        if (value instanceof Key key) {
            return key.asString();
        }
        if (value instanceof TooltipDisplay display) {
            List<String> hidden = new ArrayList<>();
            display.hiddenComponents().forEach(type -> hidden.add(type.getKey().asString()));
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("hide_tooltip", display.hideTooltip());
            out.put("hidden_components", hidden);
            return out;
        }
        if (value instanceof PlayerProfile profile) {
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("id", String.valueOf(profile.getId()));
            out.put("name", profile.getName());
            List<Map<String, String>> properties = new ArrayList<>();
            profile.getProperties().forEach(p -> properties.add(Map.of("name", p.getName(), "value", p.getValue())));
            out.put("properties", properties);
            return out;
        }
        if (value instanceof Set<?> flags) {
            List<String> names = new ArrayList<>();
            flags.forEach(flag -> names.add(((ItemFlag) flag).name()));
            return names;
        }
        return value;
    }

    static Map<String, Object> decodeComponents(Map<?, ?> encoded) {
        Map<String, Object> out = new LinkedHashMap<>();
        encoded.forEach((id, value) -> out.put(String.valueOf(id), decode(String.valueOf(id), value)));
        return out;
    }

    @SuppressWarnings("unchecked")
    private static Object decode(String id, Object value) {
        switch (id) {
            case NAME, ITEM_NAME:
                return GsonComponentSerializer.gson().deserialize(String.valueOf(value));
            case LORE: {
                List<Component> lines = new ArrayList<>();
                ((List<?>) value).forEach(line -> lines.add(GsonComponentSerializer.gson().deserialize(String.valueOf(line))));
                return ItemLore.lore(lines);
            }
            case ItemStack.CUSTOM_DATA:
                return value instanceof String snbt ? Snbt.parse(snbt) : deepCopy(value);
            case MODEL:
                return NamespacedKey.fromString(String.valueOf(value));
            case TOOLTIP: {
                Map<?, ?> map = (Map<?, ?>) value;
                TooltipDisplay.Builder builder = TooltipDisplay.tooltipDisplay().hideTooltip(Boolean.TRUE.equals(map.get("hide_tooltip")));
                for (Object hidden : (List<?>) map.get("hidden_components")) {
                    DataComponentType type = DataComponentTypes.byId(String.valueOf(hidden));
                    if (type != null) {
                        builder.addHiddenComponents(type);
                    }
                }
                return builder.build();
            }
            case PROFILE: {
                Map<?, ?> map = (Map<?, ?>) value;
                PlayerProfile profile = Bukkit.createProfile(UUID.fromString(String.valueOf(map.get("id"))), (String) map.get("name"));
                for (Map<String, String> p : (List<Map<String, String>>) map.get("properties")) {
                    profile.setProperty(new ProfileProperty(p.get("name"), p.get("value")));
                }
                return profile;
            }
            case FLAGS: {
                Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
                ((List<?>) value).forEach(name -> flags.add(ItemFlag.valueOf(String.valueOf(name))));
                return flags;
            }
            default:
                // Gson reads every JSON number as a Double, so a damage of 3 comes back as 3.0 and
                // is turned into the Integer 3 here for getDamage to see; a component that really
                // held the double 2.0 also returns as the Integer 2, a change of type that a
                // server's NBT round trip does not make.
                return value instanceof Double number && number == Math.rint(number) ? (Object) number.intValue() : value;
        }
    }
}
