/*
 * Lays out one compression line around a crafter cell in prefab grid coordinates. queueAtCrafter
 * sends every block through the PrefabBlockWriter: the output chest or chests one step toward the
 * output face, then the crafter, a downward hopper and a feed barrel stacked above it, then a
 * comparator circuit on the feed side. occupiesCell rebuilds the same cells from the same
 * arguments and reports whether a given cell is one of them. Any change to the layout must be made
 * in both methods so they stay in step.
 */
package com.valtelio.plugin.prefab;

import org.bukkit.Material;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Container;

/**
 * One compression line built around an Autocrafter: output chest(s) in front of the crafter,
 * a hopper and feed barrel stacked above it, and a comparator circuit behind it.
 *
 * Auto-crafter faces toward the output chest.
 */
public final class CompressionLineBlueprint {

    /**
     * Both methods add this to floorSurfaceUp, so the crafter and circuit sit one block above the
     * floor surface.
     */
    public static final int MACHINE_LAYER_OFFSET = 1;

    private CompressionLineBlueprint() {}

    public static void queueAtCrafter(
            PrefabBlockWriter writer,
            PrefabAnchor anchor,
            int crafterForward,
            int crafterRight,
            int floorSurfaceUp,
            BlockFace autocrafterTowardOutput,
            boolean spawnDoubleWideOutput,
            java.util.function.Consumer<Container> configureInputBarrel,
            java.util.function.Consumer<Container> configureOutputContainer) {
        // For example, floorSurfaceUp 0 gives machineUp 1, the hopper at 2 and the barrel at 3.
        int machineUp = floorSurfaceUp + MACHINE_LAYER_OFFSET;
        // The circuit is built on the side opposite the output, so the output chest and the
        // circuit never share a cell.
        BlockFace feedSide = autocrafterTowardOutput.getOppositeFace();
        // The lane is the column one step to the player's left of the crafter; for example,
        // crafterRight 3 gives laneRight 2.
        int laneRight = crafterRight - 1;

        // gridStep converts the world face into forward/right offsets. A face that matches none of
        // the four horizontal faces, such as UP, leaves the cell unchanged.
        int[] outputCell = anchor.gridStep(crafterForward, crafterRight, autocrafterTowardOutput, 1);
        int outputForward = outputCell[0];
        int outputRight = outputCell[1];

        if (spawnDoubleWideOutput) {
            // Both halves of the pair get the same configurer; occupiesCell counts the second half
            // at outputRight + 1.
            writer.queueChestPair(
                    anchor,
                    outputForward,
                    outputRight,
                    machineUp,
                    autocrafterTowardOutput,
                    chest -> configureOutputContainer.accept(chest),
                    chest -> configureOutputContainer.accept(chest));
        } else {
            writer.queueChest(
                    anchor,
                    outputForward,
                    outputRight,
                    machineUp,
                    autocrafterTowardOutput,
                    chest -> configureOutputContainer.accept(chest));
        }

        // The hopper at machineUp + 1 points DOWN into the crafter, and the barrel above it at
        // machineUp + 2 is its supply.
        writer.queueAutocrafter(anchor, crafterForward, crafterRight, machineUp, autocrafterTowardOutput);
        writer.queueHopper(anchor, crafterForward, crafterRight, machineUp + 1, BlockFace.DOWN);
        writer.queueFeedBarrel(anchor, crafterForward, crafterRight, machineUp + 2, configureInputBarrel);
        queueGarluvoNineSlotCircuit(writer, anchor, crafterForward, crafterRight, laneRight, machineUp, feedSide);
    }

    /**
     * Queues the comparator, composter and redstone circuit behind the crafter.
     */
    private static void queueGarluvoNineSlotCircuit(
            PrefabBlockWriter writer,
            PrefabAnchor anchor,
            int crafterForward,
            int crafterRight,
            int laneRight,
            int machineUp,
            BlockFace feedSide) {
        // inputForward is one step from the crafter toward the feed side and powerForward is two
        // steps. gridStepForward ignores the right axis.
        int inputForward = anchor.gridStepForward(crafterForward, feedSide, 1);
        int powerForward = anchor.gridStepForward(inputForward, feedSide, 1);

        writer.queueSubtractComparator(anchor, inputForward, crafterRight, machineUp, feedSide);
        // The two cells are adjacent in the same row, so blockFaceToward finds the face by a
        // neighbour scan. The result points from the lane toward the crafter column.
        BlockFace towardCrafterFace = anchor.blockFaceToward(
                inputForward, laneRight, machineUp,
                inputForward, crafterRight, machineUp);
        writer.queueComparator(anchor, inputForward, laneRight, machineUp, towardCrafterFace);

        // Stepping away from the crafter column puts the composter one more column left, at
        // crafterRight - 2 in the input row.
        int[] signalCell = anchor.gridStep(inputForward, laneRight, towardCrafterFace.getOppositeFace(), 1);
        writer.queueComposterSignal8(anchor, signalCell[0], signalCell[1], machineUp);

        // The power row gets smooth stone behind the crafter column and redstone wire in the lane.
        writer.queuePlain(anchor, powerForward, crafterRight, machineUp, Material.SMOOTH_STONE);
        writer.queueRedstoneWire(anchor, powerForward, laneRight, machineUp);

        writer.queuePlain(anchor, crafterForward, laneRight, machineUp, Material.SMOOTH_STONE);
    }

    /**
     * Whether the given cell is one of the cells queued by {@link #queueAtCrafter}.
     */
    public static boolean occupiesCell(
            PrefabAnchor anchor,
            int crafterForward,
            int crafterRight,
            int floorSurfaceUp,
            BlockFace autocrafterTowardOutput,
            boolean spawnDoubleWideOutput,
            int forward,
            int right,
            int up) {
        // These values repeat the calculations in queueAtCrafter and the circuit, so the cells
        // checked below match the cells queued.
        int machineUp = floorSurfaceUp + MACHINE_LAYER_OFFSET;
        BlockFace feedSide = autocrafterTowardOutput.getOppositeFace();
        int laneRight = crafterRight - 1;
        int inputForward = anchor.gridStepForward(crafterForward, feedSide, 1);
        int powerForward = anchor.gridStepForward(inputForward, feedSide, 1);
        int[] outputCell = anchor.gridStep(crafterForward, crafterRight, autocrafterTowardOutput, 1);
        int outputForward = outputCell[0];
        int outputRight = outputCell[1];

        BlockFace towardCrafterFace = anchor.blockFaceToward(
                inputForward, laneRight, machineUp,
                inputForward, crafterRight, machineUp);
        int[] signalCell = anchor.gridStep(inputForward, laneRight, towardCrafterFace.getOppositeFace(), 1);

        // Only the crafter column uses three heights (crafter, hopper, barrel); every other cell
        // is checked at machineUp only.
        if (up == machineUp && forward == crafterForward && right == crafterRight) {
            return true;
        }
        if (up == machineUp + 1 && forward == crafterForward && right == crafterRight) {
            return true;
        }
        if (up == machineUp + 2 && forward == crafterForward && right == crafterRight) {
            return true;
        }
        if (up == machineUp && forward == outputForward && right == outputRight) {
            return true;
        }
        // The second chest half counts only when a pair was requested.
        if (spawnDoubleWideOutput && up == machineUp && forward == outputForward && right == outputRight + 1) {
            return true;
        }
        if (up == machineUp && forward == inputForward && right == crafterRight) {
            return true;
        }
        if (up == machineUp && forward == inputForward && right == laneRight) {
            return true;
        }
        if (up == machineUp && forward == signalCell[0] && right == signalCell[1]) {
            return true;
        }
        if (up == machineUp && forward == powerForward && right == crafterRight) {
            return true;
        }
        if (up == machineUp && forward == powerForward && right == laneRight) {
            return true;
        }
        if (up == machineUp && forward == crafterForward && right == laneRight) {
            return true;
        }
        // Any cell not listed, including any cell above the machine layer outside the crafter
        // column, is free.
        return false;
    }
}
