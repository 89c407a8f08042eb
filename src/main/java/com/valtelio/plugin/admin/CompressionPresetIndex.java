/*
 * Builds and holds one shared index of compression presets, keeping for each curated definition
 * only the block ids that also appear in a given catalog. rebuild loads a fresh index completely
 * and then swaps it into the static instance, so the new index is fully loaded before get() can
 * return it. Callers read the ordered list through presets() or look up one preset by id, ignoring
 * case, through preset(id). Each preset's icon is taken from its member blocks when one fits,
 * otherwise from the definition.
 */
package com.valtelio.plugin.admin;

import com.valtelio.plugin.ValtelioPlugin;
import com.valtelio.plugin.craft.CompressedItemService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.logging.Level;

import org.bukkit.Material;

/** Index of curated presets filtered to the running server's catalog. */
public final class CompressionPresetIndex {

    /**
     * Starts as an empty index, so get() returns an object with an empty list and map before the
     * first rebuild.
     */
    private static CompressionPresetIndex instance = new CompressionPresetIndex();

    private List<CompressionPreset> presets = List.of();
    private Map<String, CompressionPreset> presetsById = Map.of();

    private CompressionPresetIndex() {}

    public static CompressionPresetIndex get() {
        return instance;
    }

    public static void rebuild(ValtelioPlugin plugin, Set<String> catalogBlockIds) {
        CompressionPresetIndex next = new CompressionPresetIndex();
        next.load(plugin, catalogBlockIds);
        instance = next;
    }

    public List<CompressionPreset> presets() {
        return presets;
    }

    /**
     * A null or blank id is treated as an explicit choice of the none preset, not as unknown. An
     * id with no match, for example one whose definition was skipped in load, gives
     * Optional.empty().
     */
    public Optional<CompressionPreset> preset(String id) {
        if (id == null || id.isBlank()) {
            return Optional.of(CompressionPreset.none());
        }
        // Keys are stored lowercased in load, so "Ores" and "ores" find the same preset.
        CompressionPreset found = presetsById.get(id.toLowerCase(Locale.ROOT));
        return found == null ? Optional.empty() : Optional.of(found);
    }

    private void load(ValtelioPlugin plugin, Set<String> catalog) {
        List<CompressionPreset> loaded = new ArrayList<>();
        Map<String, CompressionPreset> byId = new HashMap<>();

        for (CompressionPresetCatalog.Definition def : CompressionPresetCatalog.definitions()) {
            // LinkedHashSet keeps the definition's block order and drops repeated ids.
            Set<String> members = new LinkedHashSet<>();
            List<String> missing = new ArrayList<>();
            for (String rawId : def.blockIds()) {
                // Ids are lowercased before the catalog check, so a match needs the catalog to
                // hold the lowercase form.
                String id = rawId.toLowerCase(Locale.ROOT);
                if (catalog.contains(id)) {
                    members.add(id);
                } else {
                    missing.add(id);
                }
            }
            // A definition with no catalog blocks is left out of both the list and the map.
            if (members.isEmpty()) {
                plugin.getLogger().warning("Compression preset '" + def.id() + "' has no blocks in catalog — skipped");
                continue;
            }
            // Only the first five missing ids are named. With 7 missing, the message says 7, lists
            // five ids and ends with ", ...".
            if (!missing.isEmpty() && plugin.getLogger().isLoggable(Level.FINE)) {
                plugin.getLogger().fine("Preset '" + def.id() + "' missing " + missing.size() + " catalog block(s): "
                        + String.join(", ", missing.subList(0, Math.min(5, missing.size())))
                        + (missing.size() > 5 ? ", ..." : ""));
            }

            CompressionPreset preset = CompressionPreset.of(
                    def.id(),
                    def.label(),
                    def.description(),
                    pickIcon(members, def.icon()),
                    members
            );
            loaded.add(preset);
            // If two definitions share an id, both stay in the list, but the map keeps the later
            // one.
            byId.put(def.id().toLowerCase(Locale.ROOT), preset);
        }

        // Both collections are replaced with unmodifiable copies, so presets() can hand out the
        // list directly.
        presets = List.copyOf(loaded);
        presetsById = Map.copyOf(byId);
        plugin.getLogger().info("Compression presets: " + presets.size() + " curated groups ("
                + catalog.size() + " catalog blocks)");
    }

    /**
     * Picks the member whose Material name sorts first among those that are both a block and an
     * item. For example, members mapping to STONE and ANDESITE give ANDESITE. Ids that
     * blockIdToMaterial rejects with IllegalArgumentException are skipped. If no member qualifies,
     * the definition's icon is used.
     */
    private static Material pickIcon(Set<String> memberIds, Material fallback) {
        Material best = null;
        for (String id : memberIds) {
            try {
                Material material = CompressedItemService.blockIdToMaterial(id);
                if (!material.isBlock() || !material.isItem()) {
                    continue;
                }
                if (best == null || material.name().compareTo(best.name()) < 0) {
                    best = material;
                }
            } catch (IllegalArgumentException ignored) {
            }
        }
        return best != null ? best : fallback;
    }
}
