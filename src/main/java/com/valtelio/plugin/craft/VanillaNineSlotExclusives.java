/*
 * Holds a fixed, lowercase set of namespaced vanilla item type ids and answers membership queries
 * against it. The public constants and the set carry the same values, so a caller can test one
 * known id or read the whole list. Lookups normalise case but do no other cleanup of the input.
 */
package com.valtelio.plugin.craft;

import java.util.Locale;
import java.util.Set;

/**
 * Vanilla item type ids that cannot use Valtelio's 9-slot 3×3 compression grid.
 */
public final class VanillaNineSlotExclusives {
    public static final String COAL = "minecraft:coal";
    public static final String IRON_NUGGET = "minecraft:iron_nugget";
    public static final String GOLD_NUGGET = "minecraft:gold_nugget";
    public static final String COPPER_NUGGET = "minecraft:copper_nugget";
    public static final String IRON_INGOT = "minecraft:iron_ingot";
    public static final String GOLD_INGOT = "minecraft:gold_ingot";
    public static final String COPPER_INGOT = "minecraft:copper_ingot";
    public static final String NETHERITE_INGOT = "minecraft:netherite_ingot";
    public static final String DIAMOND = "minecraft:diamond";
    public static final String EMERALD = "minecraft:emerald";
    public static final String LAPIS_LAZULI = "minecraft:lapis_lazuli";
    public static final String REDSTONE = "minecraft:redstone";
    public static final String RAW_IRON = "minecraft:raw_iron";
    public static final String RAW_GOLD = "minecraft:raw_gold";
    public static final String RAW_COPPER = "minecraft:raw_copper";
    public static final String SLIME_BALL = "minecraft:slime_ball";
    public static final String SNOWBALL = "minecraft:snowball";
    public static final String WHEAT = "minecraft:wheat";
    public static final String DRIED_KELP = "minecraft:dried_kelp";
    public static final String BONE = "minecraft:bone";
    public static final String NETHER_WART = "minecraft:nether_wart";
    public static final String MELON_SLICE = "minecraft:melon_slice";

    /**
     * Set.of builds an unmodifiable set and throws at class initialisation if any entry is
     * repeated, so a new constant added here must be unique.
     */
    private static final Set<String> TYPE_IDS = Set.of(
            COAL,
            IRON_NUGGET,
            GOLD_NUGGET,
            COPPER_NUGGET,
            IRON_INGOT,
            GOLD_INGOT,
            COPPER_INGOT,
            NETHERITE_INGOT,
            DIAMOND,
            EMERALD,
            LAPIS_LAZULI,
            REDSTONE,
            RAW_IRON,
            RAW_GOLD,
            RAW_COPPER,
            SLIME_BALL,
            SNOWBALL,
            WHEAT,
            DRIED_KELP,
            BONE,
            NETHER_WART,
            MELON_SLICE);

    private VanillaNineSlotExclusives() {
    }

    /** Resource-location type ids excluded from the 9-slot compression grid. */
    public static Set<String> typeIds() {
        // Returns the shared unmodifiable set itself; callers can read it, but any attempt to add
        // or remove throws.
        return TYPE_IDS;
    }

    /** Whether {@code typeId} is on the exclusion list (case-insensitive). */
    public static boolean isExclusive(String typeId) {
        // Null, empty and whitespace-only ids return false rather than throwing.
        if (typeId == null || typeId.isBlank()) {
            return false;
        }
        // Lowercasing with Locale.ROOT makes "MINECRAFT:COAL" match "minecraft:coal" whatever the
        // default locale. Nothing is trimmed and no namespace is added, so " minecraft:coal" and a
        // bare "coal" both return false.
        return TYPE_IDS.contains(typeId.toLowerCase(Locale.ROOT));
    }
}
