/*
 * Decides which block tags are offered as catalog groupings and which catalog ids a tag covers.
 * isCatalogTag rejects tags by name alone, using prefix and suffix families plus a fixed list of
 * exact paths; catalogMembers intersects a tag's materials with the registered catalog ids.
 */
package com.valtelio.plugin.admin;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Tag;

/**
 * Filters block tags down to those relevant for the compression catalog.
 */
public final class BlockTagFilters {
    private BlockTagFilters() {
    }

    /** True when the tag can appear in the compression catalog. */
    public static boolean isCatalogTag(NamespacedKey key) {
        // Only the key path is tested, so the namespace plays no part in the decision.
        String path = key.getKey();
        // Each early return below rejects a whole family of tags sharing a prefix or suffix.
        if (path.startsWith("incorrect_for_")) {
            return false;
        }
        if (path.startsWith("infiniburn_")) {
            return false;
        }
        if (path.startsWith("triggers_ambient_")) {
            return false;
        }
        if (path.startsWith("snow_layer_")) {
            return false;
        }
        if (path.endsWith("_spawnable_on") || path.endsWith("_spawnable_on_alternate")) {
            return false;
        }
        if (path.endsWith("_replaceable") || path.endsWith("_replaceables")) {
            return false;
        }
        if (path.endsWith("_can_grow_through")) {
            return false;
        }
        if (path.endsWith("_may_place_on")) {
            return false;
        }
        // Exact paths rejected one by one; any other path that passed the checks above is
        // accepted.
        return switch (path) {
            case "does_not_block_hoppers",
                 "prevent_mob_spawning_inside",
                 "invalid_spawn_inside",
                 "features_cannot_replace",
                 "lava_pool_stone_cannot_replace",
                 "unstable_bottom_center",
                 "wall_post_override",
                 "combination_step_sound_blocks",
                 "inside_step_sound_blocks",
                 "blocks_wind_charge_explosions",
                 "happy_ghast_avoids",
                 "sword_efficient",
                 "sword_instantly_mines",
                 "snaps_goat_horn",
                 "occludes_vibration_signals",
                 "dampens_vibrations" -> false;
            default -> true;
        };
    }

    /** Catalog block ids that belong to a tag (tag ∩ registered catalog). */
    public static Set<String> catalogMembers(Tag<Material> tag, Set<String> catalog) {
        Set<String> result = new HashSet<>();
        for (Material material : tag.getValues()) {
            // Materials that are not both a block and an item are skipped.
            if (!material.isBlock() || !material.isItem()) {
                continue;
            }
            // Builds the namespaced id in lower case with the root locale, e.g. "minecraft:stone",
            // to match catalog ids; the result is empty when nothing in the tag is in the catalog.
            String id = material.getKey().toString().toLowerCase(Locale.ROOT);
            if (catalog.contains(id)) {
                result.add(id);
            }
        }
        return result;
    }
}
