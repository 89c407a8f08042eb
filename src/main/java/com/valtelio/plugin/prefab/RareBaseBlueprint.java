/*
 * Queues a rare-tier base onto a PrefabBlockWriter in anchor-relative coordinates (forward, right,
 * up). It covers forward 0..10 and right -3..3: a plank floor, cobblestone perimeter walls with a
 * door and two windows, a plank roof, furnishings with a supply chest, and three compression
 * stations. The stations come from CompressionLineBlueprint with their crafters eight forward at
 * rights -2, 0 and 2. The floor and wall loops ask compressionCell to skip any cell a station
 * occupies, so the shell never queues a block into one. build queues floor, shell, roof, amenities
 * and compression bay in that order.
 */
package com.valtelio.plugin.prefab;

import com.valtelio.plugin.config.Messages;

import org.bukkit.Material;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Chest;
import org.bukkit.inventory.ItemStack;

/** Rare tier: player base with a bay of compression stations. */
public final class RareBaseBlueprint {

    /**
     * Forward 0..10 gives 11 rows and right -3..3 gives 7 columns, so each layer has 77 cells.
     * Walls fill up 1..3 and the roof sits at up 4.
     */
    private static final int MIN_FORWARD = 0;
    private static final int MAX_FORWARD = 10;
    private static final int MIN_RIGHT = -3;
    private static final int MAX_RIGHT = 3;
    private static final int WALL_TOP = 3;
    private static final int ROOF = 4;

    /** Station autocrafters sit eight blocks forward of the anchor. */
    private static final int CRAFTER_FORWARD = 8;
    /**
     * queueCompressionBay reads exactly indexes 0..2, while compressionCell loops over the whole
     * array. An added entry would cut a hole in the shell with no station built there.
     */
    private static final int[] STATION_RIGHTS = {-2, 0, 2};

    private RareBaseBlueprint() {
    }

    public static void build(PrefabAnchor anchor, PrefabBlockWriter writer) {
        BlockFace towardPlayer = anchor.towardPlayer();
        BlockFace awayFromPlayer = anchor.awayFromPlayer();

        queueFloor(writer, anchor);
        queueShell(writer, anchor, towardPlayer);
        queueRoof(writer, anchor);
        queueAmenities(writer, anchor, towardPlayer, awayFromPlayer);
        queueCompressionBay(writer, anchor, towardPlayer);
    }

    private static void queueFloor(PrefabBlockWriter writer, PrefabAnchor anchor) {
        // Fills all 77 floor cells except those a station occupies at floor level.
        for (int forward = MIN_FORWARD; forward <= MAX_FORWARD; forward++) {
            for (int right = MIN_RIGHT; right <= MAX_RIGHT; right++) {
                if (compressionCell(anchor, forward, right, 0)) {
                    continue;
                }
                writer.queuePlain(anchor, forward, right, 0, Material.OAK_PLANKS);
            }
        }
    }

    private static void queueShell(PrefabBlockWriter writer, PrefabAnchor anchor, BlockFace towardPlayer) {
        // Only perimeter columns are walled: 2×11 + 2×7 − 4 = 32 of them.
        for (int forward = MIN_FORWARD; forward <= MAX_FORWARD; forward++) {
            for (int right = MIN_RIGHT; right <= MAX_RIGHT; right++) {
                if (!onPerimeter(forward, right)) {
                    continue;
                }

                // The front-centre column gets a door at up 1 facing the player and cobblestone at
                // WALL_TOP. Up 2 is not queued here.
                if (forward == MIN_FORWARD && right == 0) {
                    writer.queueDoor(anchor, forward, right, 1, towardPlayer);
                    writer.queuePlain(anchor, forward, right, WALL_TOP, Material.COBBLESTONE);
                    continue;
                }

                for (int up = 1; up <= WALL_TOP; up++) {
                    if (compressionCell(anchor, forward, right, up)) {
                        continue;
                    }
                    // Exactly two panes: up 2, forward 5, on both side walls.
                    if (isWindow(forward, right, up)) {
                        writer.queuePlain(anchor, forward, right, up, Material.GLASS_PANE);
                    } else {
                        writer.queuePlain(anchor, forward, right, up, Material.COBBLESTONE);
                    }
                }
            }
        }
    }

    /**
     * The roof covers all 77 cells with no station check, unlike floor and walls.
     */
    private static void queueRoof(PrefabBlockWriter writer, PrefabAnchor anchor) {
        for (int forward = MIN_FORWARD; forward <= MAX_FORWARD; forward++) {
            for (int right = MIN_RIGHT; right <= MAX_RIGHT; right++) {
                writer.queuePlain(anchor, forward, right, ROOF, Material.OAK_PLANKS);
            }
        }
    }

    private static void queueAmenities(
            PrefabBlockWriter writer,
            PrefabAnchor anchor,
            BlockFace towardPlayer,
            BlockFace awayFromPlayer
    ) {
        // Every item sits at up 1 inside the walls: bed at (2,-2), crafting table (2,2), furnace
        // (3,2) facing the player, torch (1,0) just inside the door, and chest (3,1).
        writer.queueBed(anchor, 2, -2, 1, awayFromPlayer);
        writer.queuePlain(anchor, 2, 2, 1, Material.CRAFTING_TABLE);
        writer.queueDirectional(anchor, 3, 2, 1, Material.FURNACE, towardPlayer);
        writer.queuePlain(anchor, 1, 0, 1, Material.TORCH);
        writer.queueChest(anchor, 3, 1, 1, towardPlayer, RareBaseBlueprint::configureSupplyChest);
    }

    /**
     * Each station's input is preloaded with two stacks of 64 of one block.
     */
    private static void queueCompressionBay(PrefabBlockWriter writer, PrefabAnchor anchor, BlockFace towardPlayer) {
        queueStation(writer, anchor, towardPlayer, STATION_RIGHTS[0], "&7Feed A (dirt ×2)",
                new ItemStack(Material.DIRT, 64),
                new ItemStack(Material.DIRT, 64));
        queueStation(writer, anchor, towardPlayer, STATION_RIGHTS[1], "&7Feed B (cobble ×2)",
                new ItemStack(Material.COBBLESTONE, 64),
                new ItemStack(Material.COBBLESTONE, 64));
        queueStation(writer, anchor, towardPlayer, STATION_RIGHTS[2], "&7Feed C (sand ×2)",
                new ItemStack(Material.SAND, 64),
                new ItemStack(Material.SAND, 64));
    }

    private static void queueStation(
            PrefabBlockWriter writer,
            PrefabAnchor anchor,
            BlockFace outputFace,
            int crafterRight,
            String feedLabel,
            ItemStack... feedStacks
    ) {
        // The crafter is at forward 8, floor level, with its output facing the player. The input
        // container gets the label and stacks, and the output chest is renamed.
        CompressionLineBlueprint.queueAtCrafter(
                writer,
                anchor,
                CRAFTER_FORWARD,
                crafterRight,
                0,
                outputFace,
                false,
                chest -> PrefabBlockWriter.configureInputContainer(chest, feedLabel, feedStacks),
                chest -> chest.setCustomName(Messages.colorize("&7Compressed output"))
        );
    }

    private static void configureSupplyChest(Chest chest) {
        PrefabBlockWriter.configureInputChest(
                chest,
                "&7Base supplies",
                new ItemStack(Material.BREAD, 16),
                new ItemStack(Material.TORCH, 32),
                new ItemStack(Material.OAK_PLANKS, 64)
        );
    }

    private static boolean onPerimeter(int forward, int right) {
        // Example: (5,3) and (0,-1) are on the perimeter, while (5,0) is not.
        return forward == MIN_FORWARD
                || forward == MAX_FORWARD
                || right == MIN_RIGHT
                || right == MAX_RIGHT;
    }

    private static boolean isWindow(int forward, int right, int up) {
        return up == 2 && forward == 5 && (right == MIN_RIGHT || right == MAX_RIGHT);
    }

    /**
     * Package-private. True when any station would occupy the cell.
     */
    static boolean compressionCell(PrefabAnchor anchor, int forward, int right, int up) {
        for (int stationRight : STATION_RIGHTS) {
            if (matchesStation(anchor, forward, right, up, stationRight)) {
                return true;
            }
        }
        return false;
    }

    private static boolean matchesStation(PrefabAnchor anchor, int forward, int right, int up, int stationRight) {
        // These arguments must match queueStation's call (forward 8, up 0, anchor.towardPlayer(),
        // false). Otherwise the holes cut in the floor and walls would not line up with the
        // station blocks.
        return CompressionLineBlueprint.occupiesCell(
                anchor,
                CRAFTER_FORWARD,
                stationRight,
                0,
                anchor.towardPlayer(),
                false,
                forward,
                right,
                up
        );
    }
}
