package com.valtelio.plugin.prefab;

import com.valtelio.plugin.config.Messages;

import org.bukkit.Material;

/**
 * Diagnostic prefab: one compression line on a small stone brick platform.
 */
public final class TestPrefabBlueprint {

    /** Crafter position within the platform grid. */
    private static final int CRAFTER_RIGHT = 0;
    private static final int CRAFTER_FORWARD = 2;
    /** Surface level of the platform floor. */
    private static final int FLOOR_SURFACE = 0;

    private TestPrefabBlueprint() {
    }

    public static void build(PrefabAnchor anchor, PrefabBlockWriter writer) {
        var outputFace = anchor.towardPlayer();

        // Stone brick platform — foundation only.
        for (int f = 0; f <= 4; f++) {
            // Floor is 5 rows forward (f 0..4) by 5 columns across (r -2..2), giving 25 foundation
            // blocks centred on the anchor line.
            for (int r = -2; r <= 2; r++) {
                writer.queueFoundation(anchor, f, r, FLOOR_SURFACE, Material.STONE_BRICKS);
            }
        }

        // Crafter at forward 2, right 0 sits in the middle of the 5x5 floor. This diagnostic line
        // has a single output chest.
        CompressionLineBlueprint.queueAtCrafter(
                writer, anchor, CRAFTER_FORWARD, CRAFTER_RIGHT, FLOOR_SURFACE, outputFace,
                /*spawnDoubleWideOutput*/ false,
                PrefabBlockWriter::configureTestInputContainer,
                chest -> chest.setCustomName(Messages.colorize("&7Test output")));
    }
}
