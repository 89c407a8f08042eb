/*
 * Indexes the server's block tags against the placeable catalog, and stores per-block search text.
 * The static instance starts empty. rebuild fills a fresh index through discover and only then
 * replaces the reference, so the old index stays in use until the new one is complete. discover
 * keeps tags that pass BlockTagFilters and have catalog members, gives each a derived label and
 * icon, and sorts them by label. It then builds search text from the sorted categories and logs
 * catalog blocks that no tag covers. category resolves stored ids, and searchText joins
 * precomputed text with the registry's extras.
 */
package com.valtelio.plugin.admin;

import com.valtelio.plugin.ValtelioPlugin;
import com.valtelio.plugin.craft.CompressedItemService;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Tag;

/**
 * Block tag categories built from the server tag registry ({@code #minecraft:…}, etc.).
 */
public final class BlockCategoryIndex {

    /**
     * Before the first rebuild, this empty index yields no tag categories, and searchText falls
     * back to base text.
     */
    private static BlockCategoryIndex instance = new BlockCategoryIndex();

    /**
     * These three fields are assigned only inside discover, on an instance not yet published.
     */
    private List<BlockCategory> tagCategories = List.of();
    private Map<String, BlockCategory> categoriesById = Map.of();
    private Map<String, String> searchTextByBlockId = Map.of();

    private BlockCategoryIndex() {
    }

    public static BlockCategoryIndex get() {
        return instance;
    }

    public static void rebuild(ValtelioPlugin plugin, Set<String> catalogBlockIds) {
        BlockCategoryIndex next = new BlockCategoryIndex();
        next.discover(plugin, catalogBlockIds);
        instance = next;
    }

    public List<BlockCategory> tagCategories() {
        return tagCategories;
    }

    /**
     * A blank id yields ALL, not an empty result. Otherwise the lower-cased id is tried first,
     * then the id parsed as a NamespacedKey.
     */
    public Optional<BlockCategory> category(String id) {
        if (id == null || id.isBlank()) {
            return Optional.of(BlockCategory.all());
        }
        String normalized = id.toLowerCase(Locale.ROOT);
        BlockCategory found = categoriesById.get(normalized);
        if (found != null) {
            return Optional.of(found);
        }
        // fromString supplies the minecraft namespace when none is given, so "ores" can find
        // "minecraft:ores". It returns null for text that is not a valid key.
        NamespacedKey key = NamespacedKey.fromString(id);
        if (key != null) {
            found = categoriesById.get(key.toString().toLowerCase(Locale.ROOT));
            if (found != null) {
                return Optional.of(found);
            }
        }
        return Optional.empty();
    }

    public boolean contains(BlockCategory category, String blockId) {
        return category.matches(blockId);
    }

    public Set<String> members(BlockCategory category) {
        return category.memberIds();
    }

    /** Search text for a block: base text, its tag keys, paths and labels, plus registry extras. */
    public String searchText(String blockId) {
        if (blockId == null || blockId.isBlank()) {
            return "";
        }
        String normalized = blockId.toLowerCase(Locale.ROOT);
        String base = searchTextByBlockId.getOrDefault(normalized, CatalogSearch.baseTextFor(blockId));
        ValtelioPlugin plugin = ValtelioPlugin.getInstance();
        if (plugin == null) {
            return base;
        }
        return base + plugin.getCatalogRegistry().searchExtras(blockId);
    }

    private void discover(ValtelioPlugin plugin, Set<String> catalog) {
        List<BlockCategory> discovered = new ArrayList<>();
        Map<String, BlockCategory> byId = new HashMap<>();

        for (Tag<Material> tag : Bukkit.getTags("blocks", Material.class)) {
            NamespacedKey key = tag.getKey();
            if (!BlockTagFilters.isCatalogTag(key)) {
                continue;
            }
            // Only members present in the catalog count. A tag with none of them is skipped, so
            // empty categories never reach the menus.
            Set<String> members = BlockTagFilters.catalogMembers(tag, catalog);
            if (members.isEmpty()) {
                continue;
            }
            BlockCategory category = BlockCategory.ofTag(
                    key,
                    labelForTag(key),
                    iconForTag(tag, members),
                    members
            );
            discovered.add(category);
            // Stored under the lower-cased full key, which is the form category() looks up first.
            byId.put(key.toString().toLowerCase(Locale.ROOT), category);
            plugin.getLogger().fine("Tag category #" + key.getNamespace() + ":" + key.getKey()
                    + " → " + members.size() + " blocks");
        }

        // Sorts by label ignoring case. List.sort is stable, so categories with equal labels keep
        // their discovery order.
        discovered.sort(Comparator.comparing(BlockCategory::label, String.CASE_INSENSITIVE_ORDER));
        tagCategories = List.copyOf(discovered);
        categoriesById = Map.copyOf(byId);
        // Receives the sorted list, so tag text is appended to each block in label order.
        searchTextByBlockId = buildSearchText(catalog, discovered);

        plugin.getLogger().info("Block tag categories: " + tagCategories.size()
                + " tags from server registry (" + catalog.size() + " placeable blocks in catalog)");
        logUncategorized(plugin, catalog);
    }

    /**
     * Seeds every catalog block with its base text, then appends the key, path and label of each
     * category it belongs to. A member of minecraft:logs labelled "Logs" gains " minecraft:logs
     * logs Logs". computeIfAbsent covers a member whose lower-cased id was not among the seeded
     * catalog keys.
     */
    private static Map<String, String> buildSearchText(Set<String> catalog, List<BlockCategory> categories) {
        Map<String, StringBuilder> builders = new HashMap<>();
        for (String blockId : catalog) {
            builders.put(blockId.toLowerCase(Locale.ROOT), new StringBuilder(CatalogSearch.baseTextFor(blockId)));
        }
        for (BlockCategory category : categories) {
            NamespacedKey key = category.tagKey();
            String tagKey = key.toString();
            String tagPath = key.getKey();
            String tagLabel = category.label();
            for (String blockId : category.memberIds()) {
                String normalized = blockId.toLowerCase(Locale.ROOT);
                StringBuilder builder = builders.computeIfAbsent(
                        normalized,
                        id -> new StringBuilder(CatalogSearch.baseTextFor(blockId))
                );
                builder.append(' ').append(tagKey);
                builder.append(' ').append(tagPath);
                builder.append(' ').append(tagLabel);
            }
        }
        Map<String, String> built = HashMap.newHashMap(builders.size());
        for (Map.Entry<String, StringBuilder> entry : builders.entrySet()) {
            built.put(entry.getKey(), entry.getValue().toString());
        }
        return Map.copyOf(built);
    }

    /**
     * Splits the key path on underscores and capitalises the first letter of each part, so
     * "stone_bricks" becomes "Stone Bricks". Slashes become spaces without capitalisation, so
     * "mineable/pickaxe" becomes "Mineable pickaxe". Empty parts from doubled underscores are
     * skipped, and a namespace other than minecraft is appended in brackets.
     */
    private static String labelForTag(NamespacedKey key) {
        String path = key.getKey().replace('/', ' ');
        String[] parts = path.split("_");
        StringBuilder label = new StringBuilder();
        for (String part : parts) {
            if (part.isEmpty()) {
                continue;
            }
            if (!label.isEmpty()) {
                label.append(' ');
            }
            label.append(Character.toUpperCase(part.charAt(0)));
            if (part.length() > 1) {
                label.append(part.substring(1));
            }
        }
        if (!key.getNamespace().equals("minecraft")) {
            label.append(" (").append(key.getNamespace()).append(')');
        }
        return label.toString();
    }

    /**
     * Picks the tag value with the smallest enum name among those that are both block and item and
     * are catalog members, so the icon does not depend on tag order.
     */
    private static Material iconForTag(Tag<Material> tag, Set<String> memberIds) {
        Material best = null;
        for (Material material : tag.getValues()) {
            if (!material.isBlock() || !material.isItem()) {
                continue;
            }
            String id = material.getKey().toString().toLowerCase(Locale.ROOT);
            if (!memberIds.contains(id)) {
                continue;
            }
            if (best == null || material.name().compareTo(best.name()) < 0) {
                best = material;
            }
        }
        if (best != null) {
            return best;
        }
        // If no such material qualifies, it tries the first member the set yields. A failed
        // conversion falls through to BOOK.
        if (!memberIds.isEmpty()) {
            try {
                return CompressedItemService.blockIdToMaterial(memberIds.iterator().next());
            } catch (IllegalArgumentException ignored) {
                // fall through
            }
        }
        return Material.BOOK;
    }

    /**
     * The TreeSet sorts the uncategorized ids, so the sample lists them alphabetically. Ids are
     * compared exactly as stored, with no case folding.
     */
    private void logUncategorized(ValtelioPlugin plugin, Set<String> catalogBlockIds) {
        Set<String> covered = new HashSet<>();
        for (BlockCategory category : tagCategories) {
            covered.addAll(category.memberIds());
        }
        Set<String> uncategorized = new TreeSet<>(catalogBlockIds);
        uncategorized.removeAll(covered);
        if (uncategorized.isEmpty()) {
            return;
        }
        plugin.getLogger().info("Catalog blocks not in any block tag: " + uncategorized.size()
                + " (use search or per-block settings; FINE log lists samples)");
        // The sample is built only when FINE logging is on.
        if (plugin.getLogger().isLoggable(Level.FINE)) {
            int shown = 0;
            StringBuilder sample = new StringBuilder();
            for (String id : uncategorized) {
                // Lists at most 25 ids. The ", ..." marker appears only when a 26th id exists, so
                // exactly 25 print without it.
                if (shown >= 25) {
                    sample.append(", ...");
                    break;
                }
                if (shown > 0) {
                    sample.append(", ");
                }
                sample.append(id);
                shown++;
            }
            plugin.getLogger().fine("Untagged catalog sample: " + sample);
        }
    }
}
