// Stand-in for the Paper server API: only what Valtelio uses.
package io.papermc.paper.datacomponent;

import io.papermc.paper.datacomponent.item.ItemLore;
import io.papermc.paper.datacomponent.item.TooltipDisplay;
import java.util.LinkedHashMap;
import java.util.Map;
import net.kyori.adventure.key.Key;
import net.kyori.adventure.text.Component;
import org.bukkit.NamespacedKey;

/** The item data component types that the API exposes. */
public final class DataComponentTypes {
    private static final Map<String, DataComponentType> BY_ID = new LinkedHashMap<>();

    /**
     * Only the types listed here exist in this stub, so byId gives null for any other component
     * id. Types whose value class is not modelled take Object. Paper declares many more types,
     * each with its own value class, and some of them as NonValued.
     */
    public static final DataComponentType.Valued<Component> CUSTOM_NAME = valued("custom_name");
    public static final DataComponentType.Valued<Component> ITEM_NAME = valued("item_name");
    public static final DataComponentType.Valued<ItemLore> LORE = valued("lore");
    public static final DataComponentType.Valued<Boolean> ENCHANTMENT_GLINT_OVERRIDE = valued("enchantment_glint_override");
    public static final DataComponentType.Valued<Key> ITEM_MODEL = valued("item_model");
    public static final DataComponentType.Valued<Integer> DAMAGE = valued("damage");
    public static final DataComponentType.Valued<Integer> MAX_DAMAGE = valued("max_damage");
    public static final DataComponentType.Valued<TooltipDisplay> TOOLTIP_DISPLAY = valued("tooltip_display");
    public static final DataComponentType.Valued<Object> FIREWORKS = valued("fireworks");
    public static final DataComponentType.Valued<Object> FIREWORK_EXPLOSION = valued("firework_explosion");
    public static final DataComponentType.Valued<Object> POTION_CONTENTS = valued("potion_contents");
    public static final DataComponentType.Valued<Float> POTION_DURATION_SCALE = valued("potion_duration_scale");
    public static final DataComponentType.Valued<Object> SUSPICIOUS_STEW_EFFECTS = valued("suspicious_stew_effects");
    public static final DataComponentType.Valued<Object> ENCHANTMENTS = valued("enchantments");
    public static final DataComponentType.Valued<Object> STORED_ENCHANTMENTS = valued("stored_enchantments");
    public static final DataComponentType.Valued<Object> ATTRIBUTE_MODIFIERS = valued("attribute_modifiers");
    public static final DataComponentType.Valued<Object> BANNER_PATTERNS = valued("banner_patterns");
    public static final DataComponentType.Valued<Object> PROVIDES_BANNER_PATTERNS = valued("provides_banner_patterns");
    public static final DataComponentType.Valued<Object> TRIM = valued("trim");
    public static final DataComponentType.Valued<Object> PROVIDES_TRIM_MATERIAL = valued("provides_trim_material");
    public static final DataComponentType.Valued<Object> INSTRUMENT = valued("instrument");
    public static final DataComponentType.Valued<Object> JUKEBOX_PLAYABLE = valued("jukebox_playable");
    public static final DataComponentType.Valued<Object> BUNDLE_CONTENTS = valued("bundle_contents");
    public static final DataComponentType.Valued<Object> MAP_DECORATIONS = valued("map_decorations");
    public static final DataComponentType.Valued<Object> MAP_ID = valued("map_id");
    public static final DataComponentType.Valued<Object> MAP_COLOR = valued("map_color");
    public static final DataComponentType.Valued<Object> MAP_POST_PROCESSING = valued("map_post_processing");
    public static final DataComponentType.Valued<Object> WRITTEN_BOOK_CONTENT = valued("written_book_content");
    public static final DataComponentType.Valued<Object> FOOD = valued("food");
    public static final DataComponentType.Valued<Object> TOOL = valued("tool");
    public static final DataComponentType.Valued<Object> BLOCK_DATA = valued("block_state");
    public static final DataComponentType.Valued<Object> CONTAINER = valued("container");
    public static final DataComponentType.Valued<Object> CONTAINER_LOOT = valued("container_loot");
    public static final DataComponentType.Valued<Object> CHARGED_PROJECTILES = valued("charged_projectiles");
    public static final DataComponentType.Valued<Integer> OMINOUS_BOTTLE_AMPLIFIER = valued("ominous_bottle_amplifier");
    public static final DataComponentType.Valued<Object> LODESTONE_TRACKER = valued("lodestone_tracker");
    public static final DataComponentType.Valued<Key> NOTE_BLOCK_SOUND = valued("note_block_sound");

    private DataComponentTypes() {
    }

    /** The exposed type with this id ({@code minecraft:lore}), or null. */
    public static DataComponentType byId(String id) {
        return BY_ID.get(id);
    }

    private static <T> DataComponentType.Valued<T> valued(String path) {
        NamespacedKey key = NamespacedKey.minecraft(path);
        DataComponentType.Valued<T> type = new ValuedType<>(key);
        BY_ID.put(key.asString(), type);
        return type;
    }

    private record ValuedType<T>(NamespacedKey getKey) implements DataComponentType.Valued<T> {
        @Override
        public String toString() {
            return getKey.asString();
        }
    }
}
