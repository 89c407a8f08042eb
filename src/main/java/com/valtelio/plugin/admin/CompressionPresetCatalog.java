/*
 * Builds a fixed, ordered catalog of block groups, each a Definition holding an id, a display
 * label and description, an icon Material and an array of namespaced block id strings. All arrays
 * are assembled once during class initialization, from literal name lists passed through helpers
 * that add the "minecraft:" prefix and expand color or wood names into whole families. The
 * DEFINITIONS list then pairs those arrays with their metadata, and definitions() hands that same
 * list to every caller. Static fields initialize in textual order, so COLORS, the wood lists and
 * SHULKER_BOXES must stay above the fields computed from them. A block id may sit in more than one
 * group; "minecraft:nether_quartz_ore" is in both ORES and QUARTZ.
 */
package com.valtelio.plugin.admin;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;

/** Preset groups of block ids for compression categories. */
public final class CompressionPresetCatalog {
    /**
     * One catalog entry. The record keeps the blockIds array reference it is given, and its
     * generated accessor returns that same array, so every holder of a Definition sees the same
     * array object as the static field it came from.
     */
    record Definition(String id, String label, String description, Material icon, String[] blockIds) {}

    /**
     * Sixteen dye names in a fixed order. colored() walks this array, so every colored group has
     * 16 entries in this order, white first and black last. A field above this one that called
     * colored() would see null here and fail with a NullPointerException.
     */
    private static final String[] COLORS = {
            "white", "orange", "magenta", "light_blue", "yellow", "lime", "pink", "gray",
            "light_gray", "cyan", "purple", "blue", "brown", "green", "red", "black"
    };

    /**
     * Nine overworld wood names. Callers join each with a suffix that already carries its leading
     * underscore, or with a "stripped_" prefix.
     */
    private static final String[] OVERWORLD_WOODS = {
            "oak", "spruce", "birch", "jungle", "acacia", "dark_oak", "mangrove", "cherry", "pale_oak"
    };

    /**
     * Only two names. Their log and wood forms are "_stem" and "_hyphae", so the log helpers are
     * called separately for this list.
     */
    private static final String[] NETHER_WOODS = {"crimson", "warped"};

    /**
     * All members are static, so the class is never instantiated.
     */
    private CompressionPresetCatalog() {}

    /**
     * Adds the vanilla namespace with no check on the input, so "stone" becomes "minecraft:stone"
     * and an empty path gives just the prefix.
     */
    private static String id(String path) {
        return "minecraft:" + path;
    }

    /**
     * Returns a new array of the same length and order as the arguments; a call with no arguments
     * gives an empty array.
     */
    private static String[] ids(String... paths) {
        String[] out = new String[paths.length];
        for (int i = 0; i < paths.length; i++) {
            out[i] = id(paths[i]);
        }
        return out;
    }

    /**
     * Adds the underscore itself, so the suffix is passed without one: "wool" gives
     * "minecraft:white_wool" through "minecraft:black_wool", 16 ids.
     */
    private static String[] colored(String suffix) {
        String[] out = new String[COLORS.length];
        for (int i = 0; i < COLORS.length; i++) {
            out[i] = id(COLORS[i] + "_" + suffix);
        }
        return out;
    }

    /**
     * Two passes: the first sums the group lengths so the output array is sized exactly, the
     * second copies each group in argument order. Duplicates are kept as they are, a null group
     * throws a NullPointerException when its length is read, and no groups give an empty array.
     */
    private static String[] concat(String[]... groups) {
        int size = 0;
        for (String[] group : groups) {
            size += group.length;
        }
        String[] out = new String[size];
        int index = 0;
        for (String[] group : groups) {
            for (String id : group) {
                out[index++] = id;
            }
        }
        return out;
    }

    /**
     * The suffix must start with its own underscore, unlike colored(): "_planks" gives
     * "minecraft:oak_planks" first and "minecraft:pale_oak_planks" last, nine ids. Passing
     * "planks" would produce "minecraft:oakplanks".
     */
    private static String[] overworldWoodSuffix(String suffix) {
        List<String> ids = new ArrayList<>();
        for (String wood : OVERWORLD_WOODS) {
            ids.add(id(wood + suffix));
        }
        return ids.toArray(String[]::new);
    }

    /**
     * Same pattern over the two nether woods, so "_stem" gives "minecraft:crimson_stem" and then
     * "minecraft:warped_stem".
     */
    private static String[] netherWoodSuffix(String suffix) {
        List<String> ids = new ArrayList<>();
        for (String wood : NETHER_WOODS) {
            ids.add(id(wood + suffix));
        }
        return ids.toArray(String[]::new);
    }

    /**
     * The stripped form of each wood's suffix block: "_log" over OVERWORLD_WOODS gives
     * "minecraft:stripped_oak_log" first.
     */
    private static String[] stripped(String[] woods, String suffix) {
        // The wood list is a parameter, so this one helper serves both the overworld and nether
        // lists. It keeps the order of the list passed in.
        List<String> ids = new ArrayList<>();
        for (String wood : woods) {
            ids.add(id("stripped_" + wood + suffix));
        }
        return ids.toArray(String[]::new);
    }

    /**
     * Nineteen ids: eight stone and deepslate ore pairs, each stone form first, then three nether
     * blocks.
     */
    private static final String[] ORES = ids(
            "coal_ore", "deepslate_coal_ore",
            "copper_ore", "deepslate_copper_ore",
            "iron_ore", "deepslate_iron_ore",
            "gold_ore", "deepslate_gold_ore",
            "redstone_ore", "deepslate_redstone_ore",
            "emerald_ore", "deepslate_emerald_ore",
            "lapis_ore", "deepslate_lapis_ore",
            "diamond_ore", "deepslate_diamond_ore",
            "nether_gold_ore", "nether_quartz_ore", "ancient_debris");

    /**
     * Natural and polished stone full blocks, including infested variants and bedrock. Stairs,
     * slabs and walls of these stones are kept apart in STONE_STAIRS_SLABS_WALLS.
     */
    private static final String[] STONE_NATURAL = ids(
            "stone", "smooth_stone",
            "granite", "polished_granite",
            "diorite", "polished_diorite",
            "andesite", "polished_andesite",
            "deepslate", "cobbled_deepslate", "polished_deepslate",
            "tuff", "polished_tuff", "chiseled_tuff", "tuff_bricks", "chiseled_tuff_bricks",
            "calcite", "dripstone_block", "cobblestone", "mossy_cobblestone", "mossy_cobbled_deepslate",
            "bedrock", "reinforced_deepslate",
            "infested_stone", "infested_cobblestone", "infested_deepslate", "pointed_dripstone");

    /**
     * Brick and tile full blocks, with mud and resin blocks grouped here too.
     */
    private static final String[] STONE_BRICKS = ids(
            "stone_bricks", "mossy_stone_bricks", "cracked_stone_bricks", "chiseled_stone_bricks",
            "deepslate_bricks", "cracked_deepslate_bricks", "chiseled_deepslate_bricks",
            "deepslate_tiles", "cracked_deepslate_tiles",
            "mud_bricks", "packed_mud", "muddy_mangrove_roots",
            "resin_bricks", "chiseled_resin_bricks", "resin_block");

    /**
     * Ten soil blocks, including farmland and dirt path.
     */
    private static final String[] DIRT_GRASS = ids(
            "dirt", "grass_block", "podzol", "mycelium", "coarse_dirt", "rooted_dirt",
            "mud", "clay", "farmland", "dirt_path");

    /**
     * Loose sand and gravel, followed by the full sandstone blocks of both colors.
     */
    private static final String[] SAND_GRAVEL = ids(
            "sand", "red_sand", "gravel", "suspicious_sand", "suspicious_gravel",
            "sandstone", "chiseled_sandstone", "cut_sandstone", "smooth_sandstone",
            "red_sandstone", "chiseled_red_sandstone", "cut_red_sandstone", "smooth_red_sandstone");

    /**
     * Forty-six ids in this order: 9 overworld logs, 9 woods, 9 stripped logs, 9 stripped woods,
     * then 2 each of stems, hyphae, stripped stems and stripped hyphae, then 2 bamboo blocks. So
     * index 0 is "minecraft:oak_log" and index 18 is "minecraft:stripped_oak_log".
     */
    private static final String[] WOOD_LOGS = concat(
            overworldWoodSuffix("_log"),
            overworldWoodSuffix("_wood"),
            stripped(OVERWORLD_WOODS, "_log"),
            stripped(OVERWORLD_WOODS, "_wood"),
            netherWoodSuffix("_stem"),
            netherWoodSuffix("_hyphae"),
            stripped(NETHER_WOODS, "_stem"),
            stripped(NETHER_WOODS, "_hyphae"),
            ids("bamboo_block", "bamboo_mosaic"));

    /**
     * Twelve ids: nine overworld, two nether, then bamboo planks last.
     */
    private static final String[] WOOD_PLANKS = concat(
            overworldWoodSuffix("_planks"),
            netherWoodSuffix("_planks"),
            ids("bamboo_planks"));

    /**
     * Thirteen ids, with both bamboo and bamboo mosaic stairs at the end.
     */
    private static final String[] WOOD_STAIRS = concat(
            overworldWoodSuffix("_stairs"),
            netherWoodSuffix("_stairs"),
            ids("bamboo_stairs", "bamboo_mosaic_stairs"));

    /**
     * Thirteen ids, laid out like WOOD_STAIRS.
     */
    private static final String[] WOOD_SLABS = concat(
            overworldWoodSuffix("_slab"),
            netherWoodSuffix("_slab"),
            ids("bamboo_slab", "bamboo_mosaic_slab"));

    /**
     * Twelve fences. The "wood_fences" entry joins these with the twelve gates below, giving 24
     * ids.
     */
    private static final String[] WOOD_FENCES = concat(
            overworldWoodSuffix("_fence"),
            netherWoodSuffix("_fence"),
            ids("bamboo_fence"));

    /**
     * Twelve gates, only used through that concat in DEFINITIONS.
     */
    private static final String[] WOOD_FENCE_GATES = concat(
            overworldWoodSuffix("_fence_gate"),
            netherWoodSuffix("_fence_gate"),
            ids("bamboo_fence_gate"));

    /**
     * Thirteen ids. The iron door is added after the wood and bamboo doors, so this group is not
     * only wooden.
     */
    private static final String[] WOOD_DOORS = concat(
            overworldWoodSuffix("_door"),
            netherWoodSuffix("_door"),
            ids("bamboo_door", "iron_door"));

    /**
     * Thirteen ids, laid out like WOOD_DOORS with the iron trapdoor last.
     */
    private static final String[] WOOD_TRAPDOORS = concat(
            overworldWoodSuffix("_trapdoor"),
            netherWoodSuffix("_trapdoor"),
            ids("bamboo_trapdoor", "iron_trapdoor"));

    /**
     * Fourteen ids, ending with the stone and polished blackstone buttons. The "wood_buttons"
     * entry joins these with the plates below.
     */
    private static final String[] WOOD_BUTTONS = concat(
            overworldWoodSuffix("_button"),
            netherWoodSuffix("_button"),
            ids("bamboo_button", "stone_button", "polished_blackstone_button"));

    /**
     * Sixteen ids: eleven wooden plates, then bamboo, stone, polished blackstone and both weighted
     * plates, so the combined buttons entry holds 30 ids.
     */
    private static final String[] WOOD_PRESSURE_PLATES = concat(
            overworldWoodSuffix("_pressure_plate"),
            netherWoodSuffix("_pressure_plate"),
            ids(
                    "bamboo_pressure_plate",
                    "stone_pressure_plate",
                    "polished_blackstone_pressure_plate",
                    "light_weighted_pressure_plate",
                    "heavy_weighted_pressure_plate"));

    /**
     * Twenty-four ids: overworld standing then hanging signs, nether standing then hanging, then
     * the two bamboo signs.
     */
    private static final String[] WOOD_SIGNS = concat(
            overworldWoodSuffix("_sign"),
            overworldWoodSuffix("_hanging_sign"),
            netherWoodSuffix("_sign"),
            netherWoodSuffix("_hanging_sign"),
            ids("bamboo_sign", "bamboo_hanging_sign"));

    /**
     * Only the overworld woods are expanded here. The two nether wart blocks are listed by name
     * beside the azalea leaves, giving 13 ids.
     */
    private static final String[] LEAVES = concat(
            overworldWoodSuffix("_leaves"),
            ids("azalea_leaves", "flowering_azalea_leaves", "nether_wart_block", "warped_wart_block"));

    /**
     * Overworld saplings plus azaleas and the mangrove propagule, which is mangrove's sapling; the
     * nether fungi are listed in FARM_PLANTS instead.
     */
    private static final String[] SAPLINGS = concat(
            ids("oak_sapling", "spruce_sapling", "birch_sapling", "jungle_sapling", "acacia_sapling",
                    "dark_oak_sapling", "cherry_sapling", "pale_oak_sapling"),
            ids("azalea", "flowering_azalea", "mangrove_propagule"));

    /**
     * Sixteen ids, one per COLORS entry; the following colored groups are built the same way.
     */
    private static final String[] WOOL = colored("wool");

    private static final String[] CARPET = colored("carpet");

    /**
     * Plain terracotta comes first, then the 16 colored kinds, giving 17 ids.
     */
    private static final String[] TERRACOTTA = concat(
            ids("terracotta"),
            colored("terracotta"));

    private static final String[] CONCRETE = colored("concrete");

    private static final String[] CONCRETE_POWDER = colored("concrete_powder");

    private static final String[] GLAZED_TERRACOTTA = colored("glazed_terracotta");

    private static final String[] STAINED_GLASS = colored("stained_glass");

    private static final String[] STAINED_GLASS_PANE = colored("stained_glass_pane");

    private static final String[] BEDS = colored("bed");

    /**
     * The order is the reverse of TERRACOTTA: the 16 colored candles come first and the plain
     * candle is last, 17 ids.
     */
    private static final String[] CANDLES = concat(colored("candle"), ids("candle"));

    private static final String[] BANNERS = colored("banner");

    /**
     * Must stay declared above STORAGE, which copies this array through concat while the class
     * initializes.
     */
    private static final String[] SHULKER_BOXES = colored("shulker_box");

    private static final String[] GLASS = ids("glass", "tinted_glass");

    /**
     * Storage blocks, raw ore blocks and a few metal fixtures. "minecraft:redstone_block" is also
     * in REDSTONE.
     */
    private static final String[] METAL_BLOCKS = ids(
            "iron_block", "gold_block", "diamond_block", "emerald_block", "lapis_block",
            "coal_block", "redstone_block", "netherite_block", "raw_iron_block", "raw_copper_block",
            "raw_gold_block", "iron_bars", "iron_chain", "copper_chain", "heavy_core");

    /**
     * Every unwaxed copper form first, oxidation stages in order, then the matching waxed forms,
     * with the two lightning rods last. Copper torches are in TRIAL_CHAMBER, not here.
     */
    private static final String[] COPPER_BLOCKS = ids(
            "copper_block", "exposed_copper", "weathered_copper", "oxidized_copper",
            "cut_copper", "exposed_cut_copper", "weathered_cut_copper", "oxidized_cut_copper",
            "cut_copper_stairs", "exposed_cut_copper_stairs", "weathered_cut_copper_stairs", "oxidized_cut_copper_stairs",
            "cut_copper_slab", "exposed_cut_copper_slab", "weathered_cut_copper_slab", "oxidized_cut_copper_slab",
            "chiseled_copper", "exposed_chiseled_copper", "weathered_chiseled_copper", "oxidized_chiseled_copper",
            "copper_grate", "exposed_copper_grate", "weathered_copper_grate", "oxidized_copper_grate",
            "copper_bulb", "exposed_copper_bulb", "weathered_copper_bulb", "oxidized_copper_bulb",
            "copper_door", "exposed_copper_door", "weathered_copper_door", "oxidized_copper_door",
            "copper_trapdoor", "exposed_copper_trapdoor", "weathered_copper_trapdoor", "oxidized_copper_trapdoor",
            "copper_bars",
            "waxed_copper_block", "waxed_exposed_copper", "waxed_weathered_copper", "waxed_oxidized_copper",
            "waxed_cut_copper", "waxed_exposed_cut_copper", "waxed_weathered_cut_copper", "waxed_oxidized_cut_copper",
            "waxed_cut_copper_stairs", "waxed_exposed_cut_copper_stairs", "waxed_weathered_cut_copper_stairs",
            "waxed_oxidized_cut_copper_stairs",
            "waxed_cut_copper_slab", "waxed_exposed_cut_copper_slab", "waxed_weathered_cut_copper_slab",
            "waxed_oxidized_cut_copper_slab",
            "waxed_chiseled_copper", "waxed_exposed_chiseled_copper", "waxed_weathered_chiseled_copper",
            "waxed_oxidized_chiseled_copper",
            "waxed_copper_grate", "waxed_exposed_copper_grate", "waxed_weathered_copper_grate",
            "waxed_oxidized_copper_grate",
            "waxed_copper_bulb", "waxed_exposed_copper_bulb", "waxed_weathered_copper_bulb",
            "waxed_oxidized_copper_bulb",
            "waxed_copper_door", "waxed_exposed_copper_door", "waxed_weathered_copper_door",
            "waxed_oxidized_copper_door",
            "waxed_copper_trapdoor", "waxed_exposed_copper_trapdoor", "waxed_weathered_copper_trapdoor",
            "waxed_oxidized_copper_trapdoor",
            "lightning_rod", "waxed_lightning_rod");

    /**
     * Unlike the overworld stones, the nether brick and blackstone stairs, slabs and walls stay in
     * this group. Glowstone and shroomlight also appear in LIGHTING.
     */
    private static final String[] NETHER_STONE = ids(
            "netherrack", "basalt", "polished_basalt", "smooth_basalt",
            "blackstone", "polished_blackstone", "chiseled_polished_blackstone",
            "cracked_polished_blackstone", "gilded_blackstone",
            "polished_blackstone_bricks", "cracked_polished_blackstone_bricks", "chiseled_polished_blackstone_bricks",
            "soul_sand", "soul_soil", "magma_block", "glowstone", "shroomlight",
            "crimson_nylium", "warped_nylium",
            "nether_bricks", "red_nether_bricks", "cracked_nether_bricks", "chiseled_nether_bricks",
            "nether_brick_fence", "nether_brick_stairs", "nether_brick_slab", "nether_brick_wall",
            "red_nether_brick_stairs", "red_nether_brick_slab", "red_nether_brick_wall",
            "blackstone_stairs", "blackstone_slab", "blackstone_wall",
            "polished_blackstone_stairs", "polished_blackstone_slab", "polished_blackstone_wall",
            "polished_blackstone_brick_stairs", "polished_blackstone_brick_slab", "polished_blackstone_brick_wall");

    /**
     * Starts with the ore, which ORES lists as well, so both presets hold that id.
     */
    private static final String[] QUARTZ = ids(
            "nether_quartz_ore", "quartz_block", "chiseled_quartz_block", "quartz_pillar",
            "smooth_quartz", "quartz_bricks", "quartz_stairs", "quartz_slab");

    /**
     * "minecraft:end_rod" is also in LIGHTING, and "minecraft:chorus_flower" also in FLOWERS.
     */
    private static final String[] END_BLOCKS = ids(
            "end_stone", "end_stone_bricks", "end_stone_brick_stairs", "end_stone_brick_slab", "end_stone_brick_wall",
            "purpur_block", "purpur_pillar", "purpur_stairs", "purpur_slab",
            "end_rod", "chorus_plant", "chorus_flower");

    /**
     * Includes the prismarine shapes and the sea lantern, which LIGHTING repeats.
     */
    private static final String[] PRISMARINE = ids(
            "prismarine", "prismarine_bricks", "dark_prismarine",
            "prismarine_stairs", "prismarine_brick_stairs", "dark_prismarine_stairs",
            "prismarine_slab", "prismarine_brick_slab", "dark_prismarine_slab",
            "prismarine_wall", "sea_lantern");

    /**
     * Stairs, slabs and walls of the overworld stones, sandstones, mud and resin bricks. The full
     * "minecraft:bricks" block is also here, since it has no other group.
     */
    private static final String[] STONE_STAIRS_SLABS_WALLS = ids(
            "stone_stairs", "smooth_stone_slab", "stone_slab",
            "stone_brick_stairs", "stone_brick_slab", "stone_brick_wall",
            "mossy_stone_brick_stairs", "mossy_stone_brick_slab", "mossy_stone_brick_wall",
            "cobblestone_stairs", "cobblestone_slab", "cobblestone_wall",
            "mossy_cobblestone_stairs", "mossy_cobblestone_slab", "mossy_cobblestone_wall",
            "granite_stairs", "granite_slab", "granite_wall",
            "polished_granite_stairs", "polished_granite_slab",
            "diorite_stairs", "diorite_slab", "diorite_wall",
            "polished_diorite_stairs", "polished_diorite_slab",
            "andesite_stairs", "andesite_slab", "andesite_wall",
            "polished_andesite_stairs", "polished_andesite_slab",
            "deepslate_brick_stairs", "deepslate_brick_slab", "deepslate_brick_wall",
            "deepslate_tile_stairs", "deepslate_tile_slab", "deepslate_tile_wall",
            "cobbled_deepslate_stairs", "cobbled_deepslate_slab", "cobbled_deepslate_wall",
            "polished_deepslate_stairs", "polished_deepslate_slab", "polished_deepslate_wall",
            "tuff_stairs", "tuff_slab", "tuff_wall",
            "polished_tuff_stairs", "polished_tuff_slab", "polished_tuff_wall",
            "tuff_brick_stairs", "tuff_brick_slab", "tuff_brick_wall",
            "mud_brick_stairs", "mud_brick_slab", "mud_brick_wall",
            "brick_stairs", "brick_slab", "brick_wall", "bricks",
            "sandstone_stairs", "sandstone_slab", "sandstone_wall",
            "smooth_sandstone_stairs", "smooth_sandstone_slab",
            "red_sandstone_stairs", "red_sandstone_slab", "red_sandstone_wall",
            "smooth_red_sandstone_stairs", "smooth_red_sandstone_slab",
            "resin_brick_stairs", "resin_brick_slab", "resin_brick_wall");

    /**
     * Five coral kinds in blocks, plants and fans, each live then dead, plus sea pickle, sponges
     * and dried kelp. Its DEFINITIONS entry uses the same PRISMARINE icon as the prismarine entry,
     * so icons are not unique.
     */
    private static final String[] OCEAN_CORAL = ids(
            "tube_coral_block", "brain_coral_block", "bubble_coral_block", "fire_coral_block", "horn_coral_block",
            "dead_tube_coral_block", "dead_brain_coral_block", "dead_bubble_coral_block", "dead_fire_coral_block", "dead_horn_coral_block",
            "tube_coral", "brain_coral", "bubble_coral", "fire_coral", "horn_coral",
            "dead_tube_coral", "dead_brain_coral", "dead_bubble_coral", "dead_fire_coral", "dead_horn_coral",
            "tube_coral_fan", "brain_coral_fan", "bubble_coral_fan", "fire_coral_fan", "horn_coral_fan",
            "dead_tube_coral_fan", "dead_brain_coral_fan", "dead_bubble_coral_fan", "dead_fire_coral_fan", "dead_horn_coral_fan",
            "sea_pickle", "sponge", "wet_sponge", "dried_kelp_block");

    /**
     * Six ids, from ice to powder snow.
     */
    private static final String[] ICE_SNOW = ids(
            "ice", "packed_ice", "blue_ice", "snow", "snow_block", "powder_snow");

    /**
     * The block, the budding block and the three bud sizes through to the cluster, six ids.
     */
    private static final String[] AMETHYST = ids(
            "amethyst_block", "budding_amethyst", "small_amethyst_bud", "medium_amethyst_bud",
            "large_amethyst_bud", "amethyst_cluster");

    /**
     * Six sculk blocks, including both sensor kinds.
     */
    private static final String[] SCULK = ids(
            "sculk", "sculk_vein", "sculk_catalyst", "sculk_shrieker", "sculk_sensor", "calibrated_sculk_sensor");

    /**
     * Holds crop-stage and vine-body blocks as well as harvested blocks, plus the two nether fungi
     * that SAPLINGS leaves out.
     */
    private static final String[] FARM_PLANTS = ids(
            "hay_bale", "melon", "pumpkin", "carved_pumpkin", "cactus", "sugar_cane", "bamboo",
            "wheat", "carrots", "potatoes", "beetroots", "nether_wart", "cocoa", "sweet_berry_bush",
            "cave_vines", "cave_vines_plant", "glow_lichen", "vine", "weeping_vines", "weeping_vines_plant",
            "twisting_vines", "twisting_vines_plant", "lily_pad", "seagrass", "kelp", "tall_seagrass",
            "brown_mushroom", "red_mushroom", "brown_mushroom_block", "red_mushroom_block", "mushroom_stem",
            "crimson_fungus", "warped_fungus", "moss_block", "moss_carpet", "hanging_roots",
            "big_dripleaf", "small_dripleaf", "spore_blossom", "pitcher_plant", "pitcher_crop",
            "torchflower", "torchflower_crop", "pink_petals", "wildflowers", "leaf_litter",
            "cactus_flower", "firefly_bush", "bee_nest", "beehive", "composter");

    /**
     * Small and tall flowers, grasses and ferns; "minecraft:chorus_flower" is also in END_BLOCKS.
     */
    private static final String[] FLOWERS = ids(
            "dandelion", "poppy", "blue_orchid", "allium", "azure_bluet", "red_tulip", "orange_tulip",
            "white_tulip", "pink_tulip", "oxeye_daisy", "cornflower", "lily_of_the_valley", "wither_rose",
            "sunflower", "lilac", "rose_bush", "peony", "tall_grass", "large_fern", "fern",
            "short_grass", "dead_bush", "chorus_flower");

    /**
     * Three ids, each repeated by name in LIGHTING.
     */
    private static final String[] FROGLIGHTS = ids(
            "ochre_froglight", "verdant_froglight", "pearlescent_froglight");

    /**
     * Four rail ids.
     */
    private static final String[] RAILS = ids("rail", "powered_rail", "detector_rail", "activator_rail");

    /**
     * Components and redstone-driven blocks. Trapped chest and redstone block are also in STORAGE
     * and METAL_BLOCKS.
     */
    private static final String[] REDSTONE = ids(
            "redstone_wire", "redstone_torch", "redstone_wall_torch", "repeater", "comparator",
            "observer", "piston", "sticky_piston", "piston_head", "moving_piston",
            "dispenser", "dropper", "hopper", "lever", "daylight_detector",
            "note_block", "jukebox", "target", "tripwire_hook", "tripwire",
            "trapped_chest", "tnt", "redstone_lamp", "redstone_block");

    /**
     * Repeats members of other groups by literal name rather than through concat, so adding a
     * froglight to FROGLIGHTS would not add it here.
     */
    private static final String[] LIGHTING = ids(
            "torch", "wall_torch", "soul_torch", "soul_wall_torch",
            "lantern", "soul_lantern", "jack_o_lantern", "sea_lantern",
            "glowstone", "shroomlight", "froglight",
            "end_rod", "ochre_froglight", "verdant_froglight", "pearlescent_froglight");

    /**
     * Four container ids followed by the 16 shulker boxes, 20 ids. concat reads SHULKER_BOXES now,
     * so that field must already be set.
     */
    private static final String[] STORAGE = concat(
            ids("chest", "trapped_chest", "barrel", "ender_chest"),
            SHULKER_BOXES);

    /**
     * Furnaces, brewing stand and each cauldron fill state, eight ids.
     */
    private static final String[] PROCESSING = ids(
            "furnace", "blast_furnace", "smoker", "brewing_stand",
            "cauldron", "water_cauldron", "lava_cauldron", "powder_snow_cauldron");

    /**
     * Workstations, decor and every head and skull, standing and wall forms both included.
     */
    private static final String[] UTILITY = ids(
            "crafting_table", "smithing_table", "fletching_table", "cartography_table",
            "loom", "stonecutter", "grindstone", "anvil", "chipped_anvil", "damaged_anvil",
            "enchanting_table", "bookshelf", "chiseled_bookshelf", "lectern",
            "beacon", "conduit", "lodestone", "respawn_anchor", "bell", "scaffolding",
            "ladder", "chain", "decorated_pot", "flower_pot",
            "potted_torchflower", "potted_pitcher_plant", "item_frame", "glow_item_frame",
            "painting", "armor_stand",
            "creeper_head", "zombie_head", "skeleton_skull", "wither_skeleton_skull", "player_head",
            "dragon_head", "piglin_head",
            "skeleton_wall_skull", "wither_skeleton_wall_skull", "zombie_wall_head",
            "creeper_wall_head", "dragon_wall_head", "piglin_wall_head", "player_wall_head");

    /**
     * Spawners and vaults, then the copper torches in oxidation order, each unwaxed form before
     * its waxed one.
     */
    private static final String[] TRIAL_CHAMBER = ids(
            "trial_spawner", "vault", "ominous_trial_spawner", "ominous_vault",
            "copper_torch", "waxed_copper_torch", "exposed_copper_torch", "waxed_exposed_copper_torch",
            "weathered_copper_torch", "waxed_weathered_copper_torch", "oxidized_copper_torch", "waxed_oxidized_copper_torch");

    /**
     * The last few presets are short literal lists of one to three ids.
     */
    private static final String[] CAMPFIRES = ids("campfire", "soul_campfire");

    private static final String[] BONE = ids("bone_block");

    private static final String[] HONEY = ids("honey_block", "honeycomb_block");

    private static final String[] SPAWNERS = ids("spawner");

    private static final String[] EGGS = ids("dragon_egg", "turtle_egg", "sniffer_egg");

    /**
     * List.of makes the list unmodifiable and rejects null elements, so a blockIds field still
     * null here would surface later from the record. Entry order follows the order written here.
     * Three entries merge two arrays via concat at this point: fences with gates, buttons with
     * plates, and stained glass with panes.
     */
    private static final List<Definition> DEFINITIONS = List.of(
            new Definition("ores", "Ores", "Ore blocks", Material.DIAMOND_ORE, ORES),
            new Definition("stone_natural", "Stone & rock", "Natural stone and rock", Material.STONE, STONE_NATURAL),
            new Definition("stone_bricks", "Stone bricks & tiles", "Brick and tile stone blocks", Material.STONE_BRICKS, STONE_BRICKS),
            new Definition("stone_shapes", "Stone stairs/slabs/walls", "Stone building shapes", Material.COBBLESTONE_STAIRS, STONE_STAIRS_SLABS_WALLS),
            new Definition("dirt_grass", "Dirt & grass", "Dirt, grass, mud, clay", Material.DIRT, DIRT_GRASS),
            new Definition("sand_gravel", "Sand & gravel", "Sand, gravel, sandstone", Material.SAND, SAND_GRAVEL),
            new Definition("wood_logs", "Wood logs", "Logs, stems, hyphae", Material.OAK_LOG, WOOD_LOGS),
            new Definition("wood_planks", "Wood planks", "Planks and bamboo mosaic", Material.OAK_PLANKS, WOOD_PLANKS),
            new Definition("wood_stairs", "Wood stairs", "Wooden stairs", Material.OAK_STAIRS, WOOD_STAIRS),
            new Definition("wood_slabs", "Wood slabs", "Wooden slabs", Material.OAK_SLAB, WOOD_SLABS),
            new Definition("wood_fences", "Wood fences", "Fences and gates", Material.OAK_FENCE,
                    concat(WOOD_FENCES, WOOD_FENCE_GATES)),
            new Definition("wood_doors", "Doors", "Wooden and iron doors", Material.OAK_DOOR, WOOD_DOORS),
            new Definition("wood_trapdoors", "Trapdoors", "Wooden and iron trapdoors", Material.OAK_TRAPDOOR, WOOD_TRAPDOORS),
            new Definition("wood_buttons", "Buttons & plates", "Wood, stone, metal plates", Material.OAK_BUTTON,
                    concat(WOOD_BUTTONS, WOOD_PRESSURE_PLATES)),
            new Definition("wood_signs", "Signs", "Standing and hanging signs", Material.OAK_SIGN, WOOD_SIGNS),
            new Definition("leaves", "Leaves", "Tree and azalea leaves", Material.OAK_LEAVES, LEAVES),
            new Definition("saplings", "Saplings", "Saplings and propagules", Material.OAK_SAPLING, SAPLINGS),
            new Definition("wool", "Wool", "All wool colors", Material.WHITE_WOOL, WOOL),
            new Definition("carpet", "Carpet", "All carpet colors", Material.WHITE_CARPET, CARPET),
            new Definition("terracotta", "Terracotta", "Terracotta all colors", Material.TERRACOTTA, TERRACOTTA),
            new Definition("concrete", "Concrete", "Concrete all colors", Material.WHITE_CONCRETE, CONCRETE),
            new Definition("concrete_powder", "Concrete powder", "Concrete powder all colors", Material.WHITE_CONCRETE_POWDER, CONCRETE_POWDER),
            new Definition("glazed_terracotta", "Glazed terracotta", "Glazed terracotta all colors", Material.WHITE_GLAZED_TERRACOTTA, GLAZED_TERRACOTTA),
            new Definition("glass", "Glass", "Glass and tinted glass", Material.GLASS, GLASS),
            new Definition("stained_glass", "Stained glass", "Stained glass and panes", Material.WHITE_STAINED_GLASS,
                    concat(STAINED_GLASS, STAINED_GLASS_PANE)),
            new Definition("metal_blocks", "Metal blocks", "Storage and raw metal blocks", Material.IRON_BLOCK, METAL_BLOCKS),
            new Definition("copper", "Copper", "Copper blocks, bulbs, grates, doors", Material.COPPER_BLOCK, COPPER_BLOCKS),
            new Definition("nether_stone", "Nether stone", "Netherrack, blackstone, nether bricks", Material.NETHERRACK, NETHER_STONE),
            new Definition("quartz", "Quartz", "Quartz blocks and ore", Material.QUARTZ_BLOCK, QUARTZ),
            new Definition("end_blocks", "End blocks", "End stone, purpur, chorus", Material.END_STONE, END_BLOCKS),
            new Definition("prismarine", "Prismarine", "Prismarine family", Material.PRISMARINE, PRISMARINE),
            new Definition("ocean_coral", "Ocean & coral", "Coral, sponge, kelp", Material.PRISMARINE, OCEAN_CORAL),
            new Definition("ice_snow", "Ice & snow", "Ice and snow blocks", Material.ICE, ICE_SNOW),
            new Definition("amethyst", "Amethyst", "Amethyst blocks and buds", Material.AMETHYST_BLOCK, AMETHYST),
            new Definition("sculk", "Sculk", "Sculk family", Material.SCULK, SCULK),
            new Definition("farm_plants", "Farm & plants", "Crops, vines, moss, fungi", Material.HAY_BLOCK, FARM_PLANTS),
            new Definition("flowers", "Flowers & plants", "Flowers and tall plants", Material.POPPY, FLOWERS),
            new Definition("froglight", "Froglight", "Froglight blocks", Material.OCHRE_FROGLIGHT, FROGLIGHTS),
            new Definition("rails", "Rails", "All rail types", Material.RAIL, RAILS),
            new Definition("redstone", "Redstone", "Redstone components", Material.REDSTONE_WIRE, REDSTONE),
            new Definition("lighting", "Lighting", "Torches, lanterns, lights", Material.TORCH, LIGHTING),
            new Definition("storage", "Storage", "Chests, barrels, shulkers", Material.CHEST, STORAGE),
            new Definition("processing", "Processing", "Furnaces, brewing, cauldrons", Material.FURNACE, PROCESSING),
            new Definition("utility", "Utility blocks", "Crafting, anvils, heads, decor", Material.CRAFTING_TABLE, UTILITY),
            new Definition("trial_chamber", "Trial chambers", "Trial spawner, vault, copper torches", Material.TRIAL_SPAWNER, TRIAL_CHAMBER),
            new Definition("campfires", "Campfires", "Campfires", Material.CAMPFIRE, CAMPFIRES),
            new Definition("beds", "Beds", "All bed colors", Material.RED_BED, BEDS),
            new Definition("candles", "Candles", "Candles all colors", Material.CANDLE, CANDLES),
            new Definition("banners", "Banners", "Banner colors", Material.WHITE_BANNER, BANNERS),
            new Definition("bone", "Bone block", "Bone blocks", Material.BONE_BLOCK, BONE),
            new Definition("honey", "Honey", "Honey blocks", Material.HONEY_BLOCK, HONEY),
            new Definition("spawners", "Spawners", "Mob spawners", Material.SPAWNER, SPAWNERS),
            new Definition("eggs", "Eggs", "Dragon, turtle, sniffer eggs", Material.DRAGON_EGG, EGGS));

    /**
     * Returns the same list on every call. The list cannot be resized or changed, but each
     * record's blockIds() is the static array itself, so writing into it changes what every later
     * caller reads.
     */
    public static List<Definition> definitions() {
        return DEFINITIONS;
    }
}
