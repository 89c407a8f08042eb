// Stand-in for the Paper server: block tags over the stand-in's materials. Not the real server.
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import org.bukkit.Keyed;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Tag;

/** A few of the game's block tags, their members picked from the stand-in's materials by name. */
final class Tags {
    private static Map<NamespacedKey, Tag<Material>> blocks;

    private Tags() {
    }

    @SuppressWarnings("unchecked")
    static <T extends Keyed> Iterable<Tag<T>> all(String registry, Class<T> type) {
        if (!Tag.REGISTRY_BLOCKS.equals(registry) || type != Material.class) {
            return new ArrayList<>();
        }
        List<Tag<T>> out = new ArrayList<>();
        for (Tag<Material> tag : blocks().values()) {
            out.add((Tag<T>) tag);
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    static <T extends Keyed> Tag<T> get(String registry, NamespacedKey key, Class<T> type) {
        if (!Tag.REGISTRY_BLOCKS.equals(registry) || type != Material.class) {
            return null;
        }
        // Only the twenty-one block tags built in blocks() exist here, so any other block tag key
        // gives null, where Paper returns a tag for every block tag the game defines.
        return (Tag<T>) blocks().get(key);
    }

    /** Whether a material is in the block tag of that name (minecraft namespace). */
    static boolean is(String tag, Material material) {
        return blocks().get(NamespacedKey.minecraft(tag)).isTagged(material);
    }

    private static synchronized Map<NamespacedKey, Tag<Material>> blocks() {
        if (blocks == null) {
            Map<NamespacedKey, Tag<Material>> tags = new LinkedHashMap<>();
            // Members are picked by matching material names against these patterns, not read from
            // the game's tag data that Paper loads.
            add(tags, "logs", m -> m.endsWith("_LOG") || m.endsWith("_WOOD") || m.endsWith("_STEM") || m.endsWith("_HYPHAE"));
            add(tags, "planks", m -> m.endsWith("_PLANKS"));
            add(tags, "wool", m -> m.endsWith("_WOOL"));
            add(tags, "wool_carpets", m -> m.endsWith("_CARPET") && !m.equals("MOSS_CARPET"));
            add(tags, "stairs", m -> m.endsWith("_STAIRS"));
            add(tags, "slabs", m -> m.endsWith("_SLAB"));
            add(tags, "walls", m -> m.endsWith("_WALL"));
            add(tags, "fences", m -> m.endsWith("_FENCE"));
            add(tags, "doors", m -> m.endsWith("_DOOR"));
            add(tags, "trapdoors", m -> m.endsWith("_TRAPDOOR"));
            add(tags, "beds", m -> m.endsWith("_BED"));
            add(tags, "leaves", m -> m.endsWith("_LEAVES"));
            add(tags, "saplings", m -> m.endsWith("_SAPLING") || m.equals("AZALEA") || m.equals("FLOWERING_AZALEA")
                    || m.equals("MANGROVE_PROPAGULE"));
            add(tags, "small_flowers", m -> Set.of("DANDELION", "POPPY", "BLUE_ORCHID", "ALLIUM", "AZURE_BLUET", "RED_TULIP",
                    "ORANGE_TULIP", "WHITE_TULIP", "PINK_TULIP", "OXEYE_DAISY", "CORNFLOWER", "LILY_OF_THE_VALLEY", "WITHER_ROSE",
                    "TORCHFLOWER").contains(m));
            add(tags, "replaceable_by_trees", m -> m.endsWith("_LEAVES") || Set.of("SHORT_GRASS", "FERN", "DEAD_BUSH", "VINE",
                    "GLOW_LICHEN", "SUNFLOWER", "LILAC", "ROSE_BUSH", "PEONY", "TALL_GRASS", "LARGE_FERN", "HANGING_ROOTS",
                    "PITCHER_PLANT", "WATER", "SEAGRASS", "TALL_SEAGRASS", "FIREFLY_BUSH", "LEAF_LITTER").contains(m));
            add(tags, "terracotta", m -> m.equals("TERRACOTTA") || (m.endsWith("_TERRACOTTA") && !m.endsWith("_GLAZED_TERRACOTTA")));
            add(tags, "sand", m -> m.equals("SAND") || m.equals("RED_SAND") || m.equals("SUSPICIOUS_SAND"));
            add(tags, "dirt", m -> Set.of("DIRT", "GRASS_BLOCK", "PODZOL", "COARSE_DIRT", "MYCELIUM", "ROOTED_DIRT", "MOSS_BLOCK",
                    "MUD", "MUDDY_MANGROVE_ROOTS").contains(m));
            add(tags, "stone_bricks", m -> m.equals("STONE_BRICKS") || m.equals("MOSSY_STONE_BRICKS")
                    || m.equals("CRACKED_STONE_BRICKS") || m.equals("CHISELED_STONE_BRICKS"));
            add(tags, "shulker_boxes", m -> m.endsWith("SHULKER_BOX"));
            add(tags, "candles", m -> m.endsWith("CANDLE"));
            blocks = tags;
        }
        return blocks;
    }

    private static void add(Map<NamespacedKey, Tag<Material>> tags, String name, Predicate<String> byName) {
        Set<Material> members = EnumSet.noneOf(Material.class);
        for (Material material : Material.values()) {
            if (material.isBlock() && byName.test(material.name())) {
                members.add(material);
            }
        }
        NamespacedKey key = NamespacedKey.minecraft(name);
        tags.put(key, new BlockTag(key, Collections.unmodifiableSet(members)));
    }

    /** A named set of block types. */
    record BlockTag(NamespacedKey getKey, Set<Material> getValues) implements Tag<Material> {
        @Override
        public boolean isTagged(Material item) {
            return getValues.contains(item);
        }
    }
}
