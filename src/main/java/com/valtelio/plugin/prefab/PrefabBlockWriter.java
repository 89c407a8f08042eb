package com.valtelio.plugin.prefab;

import com.valtelio.plugin.config.Messages;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Tag;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.Chest;
import org.bukkit.block.Container;
import org.bukkit.block.Orientation;
import org.bukkit.block.data.Bisected;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Directional;
import org.bukkit.block.data.Levelled;
import org.bukkit.block.data.type.Bed;
import org.bukkit.block.data.type.Comparator;
import org.bukkit.block.data.type.Crafter;
import org.bukkit.block.data.type.Door;
import org.bukkit.inventory.ItemStack;

/**
 * Plans prefab blocks in anchor grid steps, checks their cells and writes them.
 *
 * <p>Each cell becomes a world position through {@link PrefabAnchor#at} when it is queued. A cell
 * queued again replaces what was planned there, so the later piece wins: the Rare base's furnace
 * takes the place of the wall block queued before it.
 */
public final class PrefabBlockWriter {

    /** Planned cells by block position, in the order each position was first queued. */
    private final Map<BlockKey, Planned> cells = new LinkedHashMap<>();

    public PrefabBlockWriter() {
    }

    /** A writer holding the whole build of the tier at the anchor. */
    public static PrefabBlockWriter plan(StoragePrefabTier tier, PrefabAnchor anchor) {
        PrefabBlockWriter writer = new PrefabBlockWriter();
        StoragePrefabBlueprint.apply(tier, anchor, writer);
        return writer;
    }

    /** True when every planned cell holds air or a plant. Only reads the world. */
    public boolean canPlaceAll() {
        for (Planned planned : cells.values()) {
            if (!isAirOrPlant(planned.block().location().getBlock().getType())) {
                return false;
            }
        }
        return true;
    }

    /**
     * The cells are checked again first, so a block set since canPlaceAll fails the commit before
     * anything is written. Blocks go in queue order with physics off, so a door or bed half stays
     * while its other half is still unwritten. Stops at the first cell that does not take its block.
     */
    public boolean commit() {
        if (!canPlaceAll()) {
            return false;
        }
        for (Planned planned : cells.values()) {
            Block block = planned.block().location().getBlock();
            BlockData data = planned.block().data();
            block.setBlockData(data, false);
            if (block.getType() != data.getMaterial()) {
                return false;
            }
            if (planned.configure() != null) {
                // The callback sets the name and items on the placed state; update writes them in.
                BlockState state = block.getState();
                planned.configure().accept(state);
                state.update(true, false);
            }
        }
        return true;
    }

    /** Every planned cell, both halves of doors, beds and chest pairs included. */
    public List<PlannedBlock> plannedBlocks() {
        return cells.values().stream()
                .map(Planned::block)
                .toList();
    }

    /** A floor block; it is written like any plain block. */
    public void queueFoundation(PrefabAnchor anchor, int forward, int right, int up, Material material) {
        queuePlain(anchor, forward, right, up, material);
    }

    public void queuePlain(PrefabAnchor anchor, int forward, int right, int up, Material material) {
        queue(anchor.at(forward, right, up), material.createBlockData(), null);
    }

    public void queueDirectional(
            PrefabAnchor anchor, int forward, int right, int up, Material material, BlockFace facing) {
        queue(anchor.at(forward, right, up), directional(material, facing), null);
    }

    public void queueChest(
            PrefabAnchor anchor, int forward, int right, int up, BlockFace facing, Consumer<Chest> configure) {
        queue(anchor.at(forward, right, up), directional(Material.CHEST, facing),
                state -> configure.accept((Chest) state));
    }

    /**
     * The second half goes one grid step right of the first. A chest facing the player has its own
     * left on the player's right, so there the second half is the LEFT half and the first the RIGHT.
     */
    public void queueChestPair(
            PrefabAnchor anchor,
            int forward,
            int right,
            int up,
            BlockFace facing,
            Consumer<Chest> configureFirst,
            Consumer<Chest> configureSecond) {
        boolean firstIsLeft = facing != anchor.towardPlayer();
        queueChestHalf(anchor.at(forward, right, up), facing, firstIsLeft, configureFirst);
        queueChestHalf(anchor.at(forward, right + 1, up), facing, !firstIsLeft, configureSecond);
    }

    /** The crafter's front, where it drops its result, faces towardOutput; its top faces up. */
    public void queueAutocrafter(PrefabAnchor anchor, int forward, int right, int up, BlockFace towardOutput) {
        Crafter data = (Crafter) Material.CRAFTER.createBlockData();
        // Orientation names the front, then the top: NORTH_UP fronts north. Horizontal faces only.
        data.setOrientation(Orientation.valueOf(towardOutput.name() + "_UP"));
        queue(anchor.at(forward, right, up), data, null);
    }

    /** A hopper's facing is the side it pushes items out of. */
    public void queueHopper(PrefabAnchor anchor, int forward, int right, int up, BlockFace facing) {
        queue(anchor.at(forward, right, up), directional(Material.HOPPER, facing), null);
    }

    public void queueFeedBarrel(PrefabAnchor anchor, int forward, int right, int up, Consumer<Container> configure) {
        queue(anchor.at(forward, right, up), Material.BARREL.createBlockData(),
                state -> configure.accept((Container) state));
    }

    /** A comparator in subtract mode whose output goes toward the given face. */
    public void queueSubtractComparator(PrefabAnchor anchor, int forward, int right, int up, BlockFace output) {
        Comparator data = comparator(output);
        data.setMode(Comparator.Mode.SUBTRACT);
        queue(anchor.at(forward, right, up), data, null);
    }

    /** A comparator in compare mode whose output goes toward the given face. */
    public void queueComparator(PrefabAnchor anchor, int forward, int right, int up, BlockFace output) {
        queue(anchor.at(forward, right, up), comparator(output), null);
    }

    /** A composter at level 8, which a comparator reads as signal 8. */
    public void queueComposterSignal8(PrefabAnchor anchor, int forward, int right, int up) {
        Levelled data = (Levelled) Material.COMPOSTER.createBlockData();
        data.setLevel(8);
        queue(anchor.at(forward, right, up), data, null);
    }

    public void queueRedstoneWire(PrefabAnchor anchor, int forward, int right, int up) {
        queue(anchor.at(forward, right, up), Material.REDSTONE_WIRE.createBlockData(), null);
    }

    /** The lower half goes in the cell and the upper half one above it. */
    public void queueDoor(PrefabAnchor anchor, int forward, int right, int up, BlockFace facing) {
        queue(anchor.at(forward, right, up), door(facing, Bisected.Half.BOTTOM), null);
        queue(anchor.at(forward, right, up + 1), door(facing, Bisected.Half.TOP), null);
    }

    /** A bed's facing points from its foot to its head: the foot goes in the cell, the head one step on. */
    public void queueBed(PrefabAnchor anchor, int forward, int right, int up, BlockFace facing) {
        queue(anchor.at(forward, right, up), bed(facing, Bed.Part.FOOT), null);
        queue(anchor.stepAlongFace(forward, right, up, facing, 1), bed(facing, Bed.Part.HEAD), null);
    }

    /** The test station's dirt feed. */
    public static void configureTestInputContainer(Container container) {
        configureInputContainer(container, "&7Test feed (dirt)", new ItemStack(Material.DIRT, 64));
    }

    /**
     * Names the container from the &-coded label, then adds the stacks. The stacks go into the
     * state's own inventory, which the writer's update then writes into the block.
     */
    public static void configureInputContainer(Container container, String label, ItemStack... stacks) {
        container.setCustomName(Messages.colorize(label));
        container.getSnapshotInventory().addItem(stacks);
    }

    /** As configureInputContainer; a chest's state holds only its own half of a double chest. */
    public static void configureInputChest(Chest chest, String label, ItemStack... stacks) {
        configureInputContainer(chest, label, stacks);
    }

    private void queue(Location location, BlockData data, Consumer<BlockState> configure) {
        BlockKey key = new BlockKey(location.getBlockX(), location.getBlockY(), location.getBlockZ());
        cells.put(key, new Planned(new PlannedBlock(location, data), configure));
    }

    private void queueChestHalf(Location location, BlockFace facing, boolean left, Consumer<Chest> configure) {
        org.bukkit.block.data.type.Chest data = (org.bukkit.block.data.type.Chest) Material.CHEST.createBlockData();
        data.setFacing(facing);
        data.setType(left ? org.bukkit.block.data.type.Chest.Type.LEFT : org.bukkit.block.data.type.Chest.Type.RIGHT);
        queue(location, data, state -> configure.accept((Chest) state));
    }

    private static BlockData directional(Material material, BlockFace facing) {
        Directional data = (Directional) material.createBlockData();
        data.setFacing(facing);
        return data;
    }

    /** A comparator's facing points back at its input, so it faces away from its output. */
    private static Comparator comparator(BlockFace output) {
        Comparator data = (Comparator) Material.COMPARATOR.createBlockData();
        data.setFacing(output.getOppositeFace());
        return data;
    }

    private static Door door(BlockFace facing, Bisected.Half half) {
        Door data = (Door) Material.OAK_DOOR.createBlockData();
        data.setFacing(facing);
        data.setHalf(half);
        return data;
    }

    private static Bed bed(BlockFace facing, Bed.Part part) {
        Bed data = (Bed) Material.RED_BED.createBlockData();
        data.setFacing(facing);
        data.setPart(part);
        return data;
    }

    /**
     * Plants are the vegetation a tree grows through (grasses, ferns, vines, tall flowers, leaves,
     * roots), small flowers and saplings. Water is in that tree tag but is no plant.
     */
    private static boolean isAirOrPlant(Material type) {
        return type.isAir()
                || Tag.SMALL_FLOWERS.isTagged(type)
                || Tag.SAPLINGS.isTagged(type)
                || (Tag.REPLACEABLE_BY_TREES.isTagged(type) && type != Material.WATER);
    }

    /** One planned cell: its world position and the block data written there. */
    public record PlannedBlock(Location location, BlockData data) {}

    /** configure is null for cells without a container to fill. */
    private record Planned(PlannedBlock block, Consumer<BlockState> configure) {}

    private record BlockKey(int x, int y, int z) {}
}
