/*
 * Checks that HopperBackingMoves.absorbIntoBacking diverts the items of an InventoryMoveItemEvent
 * into a separate store, through an insert function that returns whatever did not fit. Each test
 * gets its own server with a chest resting on a downward hopper and a two-slot store. The first
 * test sends real hopper moves through a registered listener. The second builds one event by hand
 * and checks the returned result together with the side effects on the chest.
 */
package com.valrerex.bukkit.inventory.hopper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valrerex.bukkit.LibraryServer;

import java.nio.file.Path;
import java.util.function.Function;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Container;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Console;

/** J20g: a plug-in's collector takes hopper moves into its backing store instead of the hopper. */
class HopperBackingMovesIT {
    @TempDir
    Path root;
    LibraryServer server;
    Inventory chest;
    Inventory backing;
    /**
     * Returns the part of a stack the store could not take, or null when all of it fit; addItem
     * keys its leftovers by argument index, and only one argument is passed.
     */
    Function<ItemStack, ItemStack> insert;

    /** A chest at 0 65 0 above a hopper; the backing store has room for three more cobblestone. */
    @BeforeEach
    void start() {
        server = LibraryServer.start(root);
        Console console = new Console(server.server);
        console.handle("setblock 0 65 0 chest");
        console.handle("setblock 0 64 0 hopper[facing=down]");
        chest = inventoryAt(0, 65, 0);
        backing = server.server.createInventory(null, 2, "Collector");
        // A full stone stack leaves slot 0 no room and there is no empty slot, so only slot 1 can
        // grow: 64 − 61 = 3 cobblestone.
        backing.setItem(0, new ItemStack(Material.STONE, 64));
        backing.setItem(1, new ItemStack(Material.COBBLESTONE, 61));
        insert = stack -> backing.addItem(stack).get(0);
    }

    @AfterEach
    void stop() {
        server.close();
    }

    /**
     * Reads the inventory through the block's container state; the cast throws if the block there
     * is not a container.
     */
    private Inventory inventoryAt(int x, int y, int z) {
        World world = server.server.world();
        return ((Container) world.getBlockAt(x, y, z).getState()).getInventory();
    }

    @Test
    void hopperMovesGoIntoTheBackingStoreUntilItIsFull() {
        chest.setItem(4, new ItemStack(Material.COBBLESTONE, 5));
        // The listener is registered before the hopper runs, so every move passes through
        // absorbIntoBacking.
        server.plugin.getServer().getPluginManager().registerEvents(new Listener() {
            @EventHandler
            void onMove(InventoryMoveItemEvent event) {
                HopperBackingMoves.absorbIntoBacking(event, insert);
            }
        }, server.plugin);

        // The asserts trace five one-item moves: the first three raise the store from 61 to 64,
        // and the last two find it full and reach the hopper's first slot.
        new Console(server.server).handle("hopper 0 64 0 5");

        assertEquals(64, backing.getItem(1).getAmount());
        assertNull(chest.getItem(4), "three absorbed and two moved on are all taken from the chest");
        assertEquals(2, inventoryAt(0, 64, 0).getItem(0).getAmount(), "only the moves after the store filled reach the hopper");
    }

    @Test
    void partlyAbsorbedMoveDeductsOnlyWhatTheSourceHasNotAlreadyLost() {
        chest.setItem(0, new ItemStack(Material.COBBLESTONE, 12));
        chest.setItem(1, new ItemStack(Material.COBBLESTONE, 8));
        ItemStack moving = new ItemStack(Material.COBBLESTONE, 5);
        InventoryMoveItemEvent event = new InventoryMoveItemEvent(chest, moving, inventoryAt(0, 64, 0));

        // The insert function first drops chest slot 0 from 12 to 11, as if the source had already
        // lost one item during the move, then inserts as usual.
        HopperBackingMoves.AbsorbResult result = HopperBackingMoves.absorbIntoBacking(event, stack -> {
            chest.getItem(0).setAmount(11);
            return insert.apply(stack);
        });

        // Of the five moving items the store takes three, leaving two over, and the event is
        // cancelled so the move itself does not also happen.
        assertEquals(3, result.absorbed());
        assertEquals(3, result.deducted());
        assertEquals(2, result.leftover().getAmount());
        assertFalse(result.rejectedFullStack(moving));
        assertTrue(event.isCancelled());
        // Slot 0 ends at 9, exactly three below its starting 12: one taken by the insert function
        // and two more by absorbIntoBacking, while slot 1 keeps its 8.
        assertEquals(9, chest.getItem(0).getAmount());
        assertEquals(8, chest.getItem(1).getAmount());
    }
}
