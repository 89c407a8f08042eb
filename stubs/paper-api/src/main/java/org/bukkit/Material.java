// Stand-in for the Paper server API: only what Valtelio uses.
package org.bukkit;

import java.util.EnumSet;
import java.util.Locale;
import java.util.Set;
import org.bukkit.block.data.BlockData;

/** Block and item types: the ones Valtelio names, in code and in its data. */
public enum Material implements Keyed {
    AIR(Kind.AIR, 0),
    AMETHYST_BLOCK(Kind.BOTH, 64),
    ARROW(Kind.ITEM, 64),
    BARREL(Kind.BOTH, 64, Flag.INTERACTABLE),
    BARRIER(Kind.BOTH, 64),
    BEACON(Kind.BOTH, 64, Flag.INTERACTABLE),
    BONE_BLOCK(Kind.BOTH, 64),
    BOOK(Kind.ITEM, 64),
    BOOKSHELF(Kind.BOTH, 64),
    BREAD(Kind.ITEM, 64),
    BREWING_STAND(Kind.BOTH, 64, Flag.INTERACTABLE),
    BRICKS(Kind.BOTH, 64),
    CAMPFIRE(Kind.BOTH, 64, Flag.INTERACTABLE),
    CANDLE(Kind.BOTH, 64),
    CAVE_AIR(Kind.AIR, 0),
    CHEST(Kind.BOTH, 64, Flag.INTERACTABLE),
    COBBLESTONE(Kind.BOTH, 64),
    COBBLESTONE_STAIRS(Kind.BOTH, 64),
    COMPARATOR(Kind.BOTH, 64, Flag.INTERACTABLE),
    COMPASS(Kind.ITEM, 64),
    COMPOSTER(Kind.BOTH, 64, Flag.INTERACTABLE),
    COPPER_BLOCK(Kind.BOTH, 64),
    CRAFTER(Kind.BOTH, 64, Flag.INTERACTABLE),
    CRAFTING_TABLE(Kind.BOTH, 64, Flag.INTERACTABLE),
    DEEPSLATE_BRICKS(Kind.ITEM, 64),
    DIAMOND_ORE(Kind.BOTH, 64),
    DIRT(Kind.BOTH, 64),
    DISPENSER(Kind.BOTH, 64, Flag.INTERACTABLE),
    DRAGON_EGG(Kind.ITEM, 64),
    EMERALD(Kind.ITEM, 64),
    ENCHANTED_BOOK(Kind.ITEM, 1),
    ENDER_CHEST(Kind.BOTH, 64, Flag.INTERACTABLE),
    END_STONE(Kind.BOTH, 64),
    EXPERIENCE_BOTTLE(Kind.ITEM, 64),
    FURNACE(Kind.BOTH, 64, Flag.INTERACTABLE),
    GLASS(Kind.BOTH, 64),
    GLASS_PANE(Kind.BOTH, 64),
    GOLD_INGOT(Kind.ITEM, 64),
    GRAY_DYE(Kind.ITEM, 64),
    HAY_BLOCK(Kind.BOTH, 64),
    HONEY_BLOCK(Kind.BOTH, 64),
    HOPPER(Kind.BOTH, 64, Flag.INTERACTABLE),
    ICE(Kind.BOTH, 64),
    IRON_AXE(Kind.ITEM, 1),
    IRON_BARS(Kind.BOTH, 64),
    IRON_BLOCK(Kind.BOTH, 64),
    IRON_INGOT(Kind.ITEM, 64),
    KNOWLEDGE_BOOK(Kind.ITEM, 1),
    LAVA(Kind.BLOCK, 64),
    LEVER(Kind.BOTH, 64, Flag.INTERACTABLE),
    LIME_CARPET(Kind.BOTH, 64),
    LIME_DYE(Kind.ITEM, 64),
    LIME_WOOL(Kind.BOTH, 64),
    NAME_TAG(Kind.ITEM, 64),
    NETHERITE_UPGRADE_SMITHING_TEMPLATE(Kind.ITEM, 64),
    NETHERRACK(Kind.BOTH, 64),
    NETHER_STAR(Kind.ITEM, 64),
    OAK_BUTTON(Kind.BOTH, 64, Flag.INTERACTABLE),
    OAK_DOOR(Kind.BOTH, 64, Flag.INTERACTABLE),
    OAK_FENCE(Kind.BOTH, 64, Flag.INTERACTABLE),
    OAK_LEAVES(Kind.BOTH, 64),
    OAK_LOG(Kind.BOTH, 64),
    OAK_PLANKS(Kind.BOTH, 64),
    OAK_SAPLING(Kind.BOTH, 64, Flag.PLANT),
    OAK_SIGN(Kind.BOTH, 16, Flag.INTERACTABLE),
    OAK_SLAB(Kind.BOTH, 64),
    OAK_STAIRS(Kind.BOTH, 64),
    OAK_TRAPDOOR(Kind.BOTH, 64, Flag.INTERACTABLE),
    OAK_WALL_SIGN(Kind.BOTH, 16, Flag.INTERACTABLE),
    OCHRE_FROGLIGHT(Kind.BOTH, 64),
    PAINTING(Kind.ITEM, 64),
    PAPER(Kind.ITEM, 64),
    PLAYER_HEAD(Kind.BOTH, 64),
    POLISHED_DEEPSLATE(Kind.BOTH, 64),
    POPPY(Kind.BOTH, 64, Flag.PLANT),
    PRISMARINE(Kind.BOTH, 64),
    QUARTZ_BLOCK(Kind.BOTH, 64),
    RAIL(Kind.BOTH, 64),
    REDSTONE_TORCH(Kind.BOTH, 64),
    REDSTONE_WIRE(Kind.BLOCK, 64, Flag.INTERACTABLE),
    RED_BED(Kind.BOTH, 1, Flag.INTERACTABLE),
    RED_CARPET(Kind.BOTH, 64),
    RED_DYE(Kind.ITEM, 64),
    RED_STAINED_GLASS(Kind.BOTH, 64),
    RED_WOOL(Kind.BOTH, 64),
    SAND(Kind.BOTH, 64),
    SCULK(Kind.BOTH, 64),
    SMOOTH_STONE(Kind.BOTH, 64),
    SOUL_CAMPFIRE(Kind.BOTH, 64, Flag.INTERACTABLE),
    SOUL_TORCH(Kind.BOTH, 64),
    SPAWNER(Kind.BOTH, 64),
    SPYGLASS(Kind.ITEM, 1),
    STONE(Kind.BOTH, 64),
    STONE_BRICKS(Kind.ITEM, 64),
    TARGET(Kind.BOTH, 64),
    TERRACOTTA(Kind.BOTH, 64),
    TNT(Kind.BOTH, 64),
    TORCH(Kind.BOTH, 64),
    TRIAL_SPAWNER(Kind.BOTH, 64),
    VOID_AIR(Kind.AIR, 0),
    WATER(Kind.BLOCK, 64),
    WHITE_BANNER(Kind.BOTH, 16),
    WHITE_CARPET(Kind.BOTH, 64),
    WHITE_CONCRETE(Kind.BOTH, 64),
    WHITE_CONCRETE_POWDER(Kind.BOTH, 64),
    WHITE_GLAZED_TERRACOTTA(Kind.BOTH, 64),
    WHITE_STAINED_GLASS(Kind.BOTH, 64),
    WHITE_WOOL(Kind.BOTH, 64),
    WRITABLE_BOOK(Kind.ITEM, 1),
    WRITTEN_BOOK(Kind.ITEM, 16);

    /** Whether a type exists as a block, as an item, or both. */
    enum Kind { AIR, BLOCK, ITEM, BOTH }

    /** Extra traits that the server reads. */
    enum Flag { INTERACTABLE, PLANT }

    private final Kind kind;
    private final int maxStack;
    private final Set<Flag> flags;
    private final NamespacedKey key;

    Material(Kind kind, int maxStack, Flag... flags) {
        this.kind = kind;
        this.maxStack = maxStack;
        this.flags = flags.length == 0 ? EnumSet.noneOf(Flag.class) : EnumSet.of(flags[0], flags);
        this.key = NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT));
    }

    @Override
    public NamespacedKey getKey() {
        return key;
    }

    public boolean isAir() {
        return kind == Kind.AIR;
    }

    public boolean isBlock() {
        return kind != Kind.ITEM;
    }

    public boolean isItem() {
        return kind == Kind.ITEM || kind == Kind.BOTH;
    }

    public boolean isInteractable() {
        return flags.contains(Flag.INTERACTABLE);
    }

    /** Plants and other blocks that a placed block may replace. */
    public boolean isReplaceablePlant() {
        return flags.contains(Flag.PLANT);
    }

    public boolean isSolid() {
        return isBlock() && !isAir() && !flags.contains(Flag.PLANT) && this != REDSTONE_WIRE;
    }

    public int getMaxStackSize() {
        return maxStack;
    }

    public String translationKey() {
        return (kind == Kind.ITEM ? "item." : "block.") + "minecraft." + key.getKey();
    }

    public BlockData createBlockData() {
        return Bukkit.createBlockData(this);
    }

    /** Looks a type up by {@code name}, {@code NAME} or {@code minecraft:name}; null when unknown. */
    public static Material matchMaterial(String name) {
        if (name == null) {
            return null;
        }
        String upper = name.trim().toUpperCase(Locale.ROOT);
        if (upper.startsWith("MINECRAFT:")) {
            upper = upper.substring("MINECRAFT:".length());
        }
        upper = upper.replace(' ', '_');
        try {
            return valueOf(upper);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
