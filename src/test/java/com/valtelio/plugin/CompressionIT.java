package com.valtelio.plugin;

import static com.valtelio.plugin.ServerHarness.assertHas;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J8 to J10: compressing 9 → 1 and decompressing 1 → 9 in crafting grids, the policy's refusals and the guards. */
class CompressionIT {
    private static final String NINE = "drag 1 2 3 4 5 6 7 8 9";

    @TempDir
    Path root;
    ServerHarness harness;

    /** Steve joins without op, so the policy is asked (ops hold valtelio.bypass). */
    @BeforeEach
    void start() {
        harness = ServerHarness.start(root);
    }

    @AfterEach
    void stop() {
        harness.close();
    }

    private String run(String... lines) {
        return harness.run(lines);
    }

    private Player steve() {
        return harness.server.player("Steve");
    }

    /** Cobblestone as Valtelio stamps it at {@code tier}, in the console's give syntax. */
    private static String compressed(int tier) {
        return "cobblestone[custom_data={PublicBukkitValues:{\"valtelio:compressed_level\":" + tier
                + ",\"valtelio:compressed_block\":\"minecraft:cobblestone\"}}]";
    }

    private static String stamp(ItemStack item) {
        return item.getType() + " x" + item.getAmount() + " " + item.serialize();
    }

    private CraftingInventory grid() {
        return (CraftingInventory) steve().getOpenInventory().getTopInventory();
    }

    private boolean resultEmpty() {
        ItemStack result = grid().getResult();
        return result == null || result.isEmpty();
    }

    /** With an emptied inventory, nine of {@code item} laid one per slot over a fresh crafting table's grid. */
    private String lay(String item) {
        run("close");
        steve().getInventory().clear();
        return run("give Steve " + item + " 9", "craft", "click 37", NINE);
    }

    /** Picks up and puts back the first matrix slot, so the grid is prepared again under the current policy. */
    private String touch() {
        return run("click 1", "click 1");
    }

    @Test
    void nineCobblestoneCompressToTierOneByShiftClickAndNineTierOnesToTierTwo() {
        // 81 cobblestone, nine per slot: the first stack gives seven each, the second (with the one left over) two more.
        run("give Steve cobblestone 64", "give Steve cobblestone 17", "craft", "click 37", NINE, "click 38", "click 38");
        assertHas(run(NINE), "[9] Cobblestone (cobblestone x9)", "[0] ◇ Cobblestone I (cobblestone x1)",
                "recipe: valtelio:player/compress/minecraft_cobblestone/0");
        run("click 0 shift-left");
        for (ItemStack slot : grid().getMatrix()) {
            assertTrue(slot == null || slot.isEmpty(), "the nine sets are all used up");
        }
        assertTrue(resultEmpty());
        assertHas(stamp(steve().getInventory().getItem(0)), "COBBLESTONE x9", "\"valtelio:compressed_level\":1,");

        assertHas(run("click 37", NINE), "[0] ◇ Cobblestone II (cobblestone x1)", "⬥ Contains: 81 blocks");
        assertHas(run("click 0"), "(cancelled)");
        assertHas(stamp(steve().getItemOnCursor()), "COBBLESTONE x1", "\"valtelio:compressed_level\":2,");
        run("close");
        assertHas(run("/cblocks info"), "Tier: II (2)", "Equivalent items: 81", "Can decompress: Yes");
    }

    @Test
    void oneCompressedItemAloneDecompressesToNineOfTheTierBelowInThePlayersOwnGrid() {
        // No menu open: the player's own 2x2 grid, result at 0, grid 1-4, hotbar slot 0 at raw 32.
        run("give Steve " + compressed(2) + " 1", "click 32");
        assertHas(run("click 1"), "[0] ◇ Cobblestone I (cobblestone x9)");
        run("click 0 shift-left");
        assertHas(stamp(steve().getInventory().getItem(0)), "COBBLESTONE x9", "\"valtelio:compressed_level\":1,");
        run("click 32");
        assertHas(run("click 3 right", "click 32"), "[0] Cobblestone (cobblestone x9)");
        run("click 0");
        assertEquals("COBBLESTONE x9 {id=minecraft:cobblestone, count=9}", stamp(steve().getItemOnCursor()));
        assertTrue(grid().getMatrix()[2] == null || grid().getMatrix()[2].isEmpty(), "the tier I item is used up");
        assertHas(stamp(steve().getInventory().getItem(0)), "COBBLESTONE x8", "\"valtelio:compressed_level\":1,");
    }

    /** A number key puts the result in that hotbar slot; what the slot held moves to storage, and with no room there the take is refused. */
    @Test
    void aNumberKeyTakeMovesTheHotbarSlotsItemsIntoStorageAndNeedsRoomThere() {
        lay("cobblestone");
        run("give Steve dirt 5", "click 0 number 0");
        assertHas(stamp(steve().getInventory().getItem(0)), "COBBLESTONE x1", "\"valtelio:compressed_level\":1,");
        assertEquals("DIRT x5", stamp(steve().getInventory().getItem(1)).substring(0, 7));

        lay("cobblestone");
        for (int slot = 0; slot < 36; slot++) {
            steve().getInventory().setItem(slot, new ItemStack(Material.DIRT, 64));
        }
        String full = run("click 0 number 1");
        assertFalse(full.contains("Item dropped"), full);
        assertEquals("DIRT x64", stamp(steve().getInventory().getItem(1)).substring(0, 8));
        assertEquals(1, grid().getMatrix()[0].getAmount(), "nothing was crafted");
    }

    @Test
    void mixedGridsAndVanillaNineSlotItemsGetNoCompression() {
        run("give Steve cobblestone 8", "give Steve stone 1", "craft", "click 37", "drag 1 2 3 4 5 6 7 8", "click 38");
        String mixed = run("click 9");
        assertHas(mixed, "[9] Stone (stone x1)");
        assertFalse(mixed.contains("[0]"), mixed);
        assertTrue(resultEmpty());

        String iron = lay("iron_ingot");
        assertHas(iron, "[0] Iron Block (iron_block x1)", "recipe: minecraft:iron_block");
        assertFalse(iron.contains("◇"), iron);
    }

    /** CraftMatrixAnalyzer drops unlisted items before the policy is asked: the grid stays empty, /cblocks info names the reason. */
    @Test
    void theDenyListAndAllowListModeLeaveTheResultEmptyAndInfoNamesThePolicy() {
        run("cblocks admin deny cobblestone");
        String denied = lay("cobblestone");
        assertTrue(resultEmpty(), denied);
        assertHas(run("close", "/cblocks info"), "✖ That block cannot be compressed on this server.");

        run("cblocks admin mode allowlist", "cblocks admin allow cobblestone");
        lay("cobblestone");
        assertHas(touch(), "[0] ◇ Cobblestone I (cobblestone x1)");
        String stone = lay("stone");
        assertTrue(resultEmpty(), "stone is not on the allow list: " + stone);
        assertHas(run("close", "/cblocks info"), "✖ Not on the server compress list (default types or admin allow list).");
    }

    @Test
    void tierLimitsLeaveTheResultEmptyAndAMissingTierPermissionIsRefusedWithItsMessage() {
        String max = lay(compressed(32));
        assertTrue(resultEmpty(), "tier XXXII is the global max: " + max);
        assertHas(run("close", "/cblocks info"), "✖ Already at max compression tier (XXXII).");

        run("cblocks admin block cobblestone maxtier 1");
        String one = lay(compressed(1));
        assertTrue(resultEmpty(), "tier I is the block's max: " + one);
        assertHas(run("close", "/cblocks info"), "✖ Already at max compression tier (I).");
        assertHas(lay("cobblestone"), "[0] ◇ Cobblestone I (cobblestone x1)");

        // Steve is no op: without the wildcard he lacks valtelio.tier.1 too.
        assertHas(run("perm Steve valtelio.tier.* false") + touch(), "[chat → Steve] You need permission for compression tier I.");
        assertTrue(resultEmpty());
        assertHas(run("click 0"), "(cancelled)");
        assertTrue(steve().getItemOnCursor().isEmpty());
        assertEquals(1, grid().getMatrix()[8].getAmount());
    }

    @Test
    void compressedItemsAreNeverUsedUpByVanillaRecipesPlacedOrDispensed() {
        // Eight around an empty centre is the furnace recipe; compressed cobblestone keeps the result empty.
        run("give Steve " + compressed(1) + " 8", "craft", "click 37");
        assertHas(run("drag 1 2 3 4 6 7 8 9"), "recipe: minecraft:furnace");
        assertTrue(resultEmpty());
        assertHas(run("click 0"), "(cancelled)");
        assertHas(run("click 0 shift-left"), "(cancelled)");
        assertEquals(1, grid().getMatrix()[0].getAmount());
        assertTrue(steve().getItemOnCursor().isEmpty());

        run("close");
        steve().getInventory().clear();
        run("give Steve " + compressed(1) + " 2", "setblock 0 64 0 stone");
        assertHas(run("rightclick 0 64 0"), "[chat → Steve] [Valtelio] Compressed blocks cannot be placed — they are inventory-only."
                + " Decompress in a crafting grid.", "(right click denied)");
        assertEquals(2, steve().getInventory().getItem(0).getAmount());
        // A sneaking player's right click on a chest would place the block, so it is refused; not sneaking, it opens the chest.
        assertHas(run("setblock 1 64 0 chest", "sneak", "rightclick 1 64 0"), "(right click denied)");
        assertEquals(2, steve().getInventory().getItem(0).getAmount());
        assertHas(run("sneak off", "rightclick 1 64 0", "close"), "== Chest (27 slots) ==");

        // Into a dispenser through its menu (a right click on it still opens it), then a redstone pulse.
        run("setblock 3 64 0 dispenser", "rightclick 3 64 0", "click 36", "click 0 right", "close");
        assertHas(run("power 3 64 0"), "dispensing Cobblestone (cobblestone x1) cancelled");
        assertFalse(run("drops").contains("Cobblestone"));
    }
}
