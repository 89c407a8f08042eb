/*
 * Picks the build for a tier and queues it onto a PrefabBlockWriter. Common and Uncommon get a
 * deepslate foundation pad with one or two compression stations whose crafters sit two blocks
 * forward. Rare hands off to RareBaseBlueprint, and any other tier queues nothing.
 */
package com.valtelio.plugin.prefab;

import com.valtelio.plugin.config.Messages;

import org.bukkit.Material;
import org.bukkit.block.BlockFace;

/** Small autocrafter pads for the Common and Uncommon tiers; Rare builds a full base. */
public final class StoragePrefabBlueprint {

    /**
     * The pads run to CRAFTER_FORWARD + 2, so forward 0..4.
     */
    private static final int CRAFTER_FORWARD = 2;

    private static final int FLOOR_SURFACE = 0;

    private StoragePrefabBlueprint() {
    }

    public static void apply(StoragePrefabTier tier, PrefabAnchor anchor, PrefabBlockWriter writer) {
        switch (tier) {
            case COMMON -> buildCommon(anchor, writer);
            case UNCOMMON -> buildUncommon(anchor, writer);
            case RARE -> RareBaseBlueprint.build(anchor, writer);
            // Unmatched tiers leave the writer with nothing queued.
            default -> {
            }
        }
    }

    private static void buildCommon(PrefabAnchor anchor, PrefabBlockWriter writer) {
        BlockFace outputFace = anchor.towardPlayer();
        // The pad is 5×3 = 15 cells, all polished deepslate, because minRight is -1 and never
        // below it.
        queueFoundationPad(writer, anchor, 0, CRAFTER_FORWARD + 2, -1, 1);
        queueStation(writer, anchor, outputFace, 0, false);
    }

    private static void buildUncommon(PrefabAnchor anchor, PrefabBlockWriter writer) {
        BlockFace outputFace = anchor.towardPlayer();
        // The pad is 5×7 = 35 cells, with stations at rights -2 and 2.
        queueFoundationPad(writer, anchor, 0, CRAFTER_FORWARD + 2, -3, 3);
        queueStation(writer, anchor, outputFace, -2, false);
        queueStation(writer, anchor, outputFace, 2, false);
    }


	private static void queueFoundationPad(
            PrefabBlockWriter writer,
            PrefabAnchor anchor,
            int minForward,
            int maxForward,
            int minRight,
            int maxRight
    ) {
        for (int forward = minForward; forward <= maxForward; forward++) {
            for (int right = minRight; right <= maxRight; right++) {
                Material padBlock = Material.POLISHED_DEEPSLATE;
                // Applies only to pads wider than three columns. The centre column keeps polished
                // deepslate for forward 1..3, and every other cell becomes bricks. Uncommon
                // example: (2,0) polished, (0,0) bricks, (2,1) bricks.
                if (minRight < -1 && (right != 0 || forward < 1 || forward > 3)) {
                    padBlock = Material.DEEPSLATE_BRICKS;
                }
                writer.queueFoundation(anchor, forward, right, FLOOR_SURFACE, padBlock);
            }
        }
    }

    private static void queueStation(
            PrefabBlockWriter writer,
            PrefabAnchor anchor,
            BlockFace outputFace,
            int crafterRight,
            boolean doubleOutput
    ) {
        // Both callers pass doubleOutput false. Input chests get test contents, and output chests
        // get a fixed name.
        CompressionLineBlueprint.queueAtCrafter(
                writer,
                anchor,
                CRAFTER_FORWARD,
                crafterRight,
                FLOOR_SURFACE,
                outputFace,
                doubleOutput,
                PrefabBlockWriter::configureTestInputContainer,
                chest -> chest.setCustomName(Messages.colorize("&7Compressed output"))
        );
    }
}
