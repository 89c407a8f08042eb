/*
 * Integration tests that drive a server through ServerHarness console lines to check crafters. A
 * powered crafter compresses nine items into one tiered item, whether the grid was filled by hand
 * or by a hopper, and a second crafter turns that item back into nine. A denied block, or a
 * vanilla recipe that would take a compressed item, is cancelled instead. Each test starts a new
 * server with crafter A feeding crafter B through a hopper. It checks the printed output and the
 * whitespace-stripped crafter-recipes.json records.
 */
package com.valtelio.plugin;

import static com.valtelio.plugin.ServerHarness.assertHas;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * J11: crafter blocks filled by hand or by a hopper compress and decompress when powered;
 * denied blocks and vanilla recipes on compressed items do not craft.
 */
class CrafterIT {
    /**
     * The compress record for a full grid of level-0 cobblestone, written without spaces because
     * it is compared against whitespace-stripped file text.
     */
    private static final String COMPRESS_COBBLESTONE =
            "{\"kind\":\"compress\",\"blockId\":\"minecraft:cobblestone\",\"inputLevel\":0,\"slotIndex\":-1}";

    /**
     * JUnit gives each test a new temporary directory, so every test starts with an empty data
     * folder and no recorded recipes.
     */
    @TempDir
    Path root;
    ServerHarness harness;

    /**
     * Crafter A at 3 64 0 faces north into a hopper that feeds crafter B at 3 63 -1, which faces
     * west into a chest.
     */
    @BeforeEach
    void start() {
        harness = ServerHarness.start(root);
        // The hopper at 3 64 -1 is the block north of crafter A, so A's output enters it. Facing
        // down, that hopper feeds crafter B directly below it. B faces west into the chest at 2 63
        // -1.
        harness.run("setblock 3 64 0 crafter[orientation=north_up]", "setblock 3 64 -1 hopper[facing=down]",
                "setblock 3 63 -1 crafter[orientation=west_up]", "setblock 2 63 -1 chest");
    }

    @AfterEach
    void stop() {
        // Stopping the server and draining its output keeps one test's server from outliving it.
        harness.close();
    }

    private String run(String... lines) {
        return harness.run(lines);
    }

    /** Nine items fed into crafter A by a hopper above it, one per cycle. */
    private String feedA(String item) {
        // With nine single transfers, each of crafter A's nine grid slots holds one item, as the
        // cancelled-craft listing of slots [0] to [8] confirms.
        return run("setblock 3 65 0 hopper[facing=down]", "put 3 65 0 " + item + " 9", "hopper 3 65 0 9");
    }

    private String records() throws IOException {
        // Stripping whitespace lets the assertions match records however the file is indented.
        return Files.readString(harness.dataFolder().resolve("crafter-recipes.json")).replaceAll("\\s", "");
    }

    @Test
    void poweredCrafterFilledByHandCompressesNineIntoOne() throws IOException {
        // Removing the hopper leaves crafter A nothing to eject into, so its output drops into the
        // world. The drag spreads the picked-up stack over grid slots 0 to 8, one item each.
        run("setblock 3 64 -1 air", "give Steve cobblestone 9", "rightclick 3 64 0", "click 36", "drag 0 1 2 3 4 5 6 7 8", "close");
        // Filling the grid alone is enough for the compress recipe to be recorded, before any
        // power.
        assertHas(records(), COMPRESS_COBBLESTONE);
        // The drop point 3.50 64.50 -0.50 is the centre of the block north of the crafter, the way
        // it faces. The trailing newline after the crafter state shows that no slot contents are
        // listed, so the grid was emptied.
        assertHas(run("power 3 64 0", "blocks 3 64 0 3 64 0"),
                "[world] Crafter at 3 64 0 crafted valtelio:compress/minecraft_cobblestone/0: ◇ Cobblestone I (cobblestone x1)",
                "[world] Item dropped at 3.50 64.50 -0.50: ◇ Cobblestone I (cobblestone x1)", "⬥ Tier: I",
                "  3 64 0  minecraft:crafter[crafting=false,orientation=north_up,triggered=false]\n");
    }

    @Test
    void compressedItemFedByHopperDecompressesToNine() throws IOException {
        feedA("cobblestone");
        assertHas(run("power 3 64 0", "hopper 3 64 -1"), "[world] Ejected into the hopper at 3 64 -1",
                "[world] Hopper at 3 64 -1 pushed one item into the crafter at 3 63 -1");
        // The decompress record has input level 1 and slot 0, matching the single compressed item
        // the hopper pushed into B's first slot.
        assertHas(records(), "{\"kind\":\"decompress\",\"blockId\":\"minecraft:cobblestone\",\"inputLevel\":1,\"slotIndex\":0}");
        assertHas(run("power 3 63 -1", "blocks 2 63 -1 3 63 -1"),
                "[world] Crafter at 3 63 -1 crafted valtelio:decompress/minecraft_cobblestone/1/s0: Cobblestone (cobblestone x9)",
                "  2 63 -1  minecraft:chest[facing=north,type=single,waterlogged=false]  [0] Cobblestone (cobblestone x9)\n",
                "  3 63 -1  minecraft:crafter[crafting=false,orientation=west_up,triggered=false]\n");
    }

    @Test
    void deniedBlocksAndVanillaRecipesOnCompressedItemsDoNotCraft() throws IOException {
        feedA("oak_log");
        run("power 3 64 0", "hopper 3 64 -1");
        // A lone compressed oak log would match the vanilla planks recipe. That craft is cancelled
        // and the item stays in slot 0.
        assertHas(run("power 3 63 -1", "blocks 3 63 -1 3 63 -1"), "[world] Crafter at 3 63 -1: craft minecraft:oak_planks cancelled",
                "  3 63 -1  minecraft:crafter[crafting=false,orientation=west_up,triggered=false]  [0] ◇ Oak log I (oak_log x1)");

        feedA("cobblestone");
        assertHas(records(), COMPRESS_COBBLESTONE);
        // The deny subcommand needs op, hence the op first.
        run("op Steve", "/cblocks admin deny minecraft:cobblestone");
        // Once cobblestone is denied, the already-filled grid no longer crafts, and all nine
        // single items stay in place.
        assertHas(run("power 3 64 0", "blocks 3 64 0 3 64 0"),
                "[world] Crafter at 3 64 0: craft valtelio:compress/minecraft_cobblestone/0 cancelled",
                "[0] Cobblestone (cobblestone x1)", "[8] Cobblestone (cobblestone x1)");
        // Denial also removes the recorded compress recipe from the records file.
        assertFalse(records().contains(COMPRESS_COBBLESTONE), "the stale recipe is dropped");
    }
}
