/*
 * Integration tests for prefab kits, covering both the commands and the block writer. The give
 * command's item data, tier names, amount clamping and op-only rule are checked. Instant placement
 * builds ahead of the player, only into clear space. A held kit shows a hologram of block displays
 * to its holder only, and it turns red when blocked. Right-click placement uses up one kit from
 * either hand. The last test drives PrefabBlockWriter directly to check which blocks may be
 * replaced and that commit rechecks the world. Each test starts a new server where Steve is an op
 * at a fixed spot.
 */
package com.valtelio.plugin;

import static com.valtelio.plugin.ServerHarness.assertHas;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import com.valtelio.plugin.prefab.PrefabAnchor;
import com.valtelio.plugin.prefab.PrefabBlockWriter;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J17 and J18: prefab kits, instant builds, the kit's hologram and right-click placement; the writer's rules. */
class PrefabIT {
    /**
     * A new temporary directory per test keeps builds and config from earlier tests out of the
     * world.
     */
    @TempDir
    Path root;
    ServerHarness harness;

    /** Steve, an op, stands at 0.5 64 0.5 on the flat ground (top at 63), facing south and looking 45° down. */
    @BeforeEach
    void start() {
        harness = ServerHarness.start(root);
        // Facing south means the builds in these tests land at positive z, in front of Steve.
        harness.run("op Steve", "tp 0.5 64 0.5 0 45");
    }

    @AfterEach
    void stop() {
        harness.close();
    }

    private String run(String... lines) {
        return harness.run(lines);
    }

    @Test
    void giveHandsOutTierKitsClampsTheAmountAndIsAdminOnly() {
        // With no player or amount, give hands one kit to the sender. The data line dumps the held
        // item's components: a crafter item tagged with its tier and with attributes hidden.
        assertHas(run("/cblocks prefab give common", "data"), "You received 1 common storage kit(s).",
                "{id=minecraft:crafter, count=1", "{\"color\":\"gray\",\"text\":\"(Common)\"}",
                "{\"color\":\"gray\",\"text\":\"One autocrafter station on a 5×3 pad\"}", "bukkit:item_flags=[HIDE_ATTRIBUTES]",
                "{\"valtelio:prefab_tier\":\"common\"}");
        // The common kit has no enchantment glint, unlike the rare one.
        assertFalse(run("data").contains("glint"));
        // From the console the command names the target. The amount 500 is clamped to 64, one full
        // stack. Switching the held slot makes data read the rare kit rather than the common one
        // received first.
        assertHas(run("cblocks prefab give rare Steve 500", "hold 1", "data"), "[console] [Valtelio] Gave 64 rare storage kit(s) to Steve.",
                "[chat → Steve] [Valtelio] You received a rare storage compressor kit. Hold it to preview.",
                "{id=minecraft:beacon, count=64", "minecraft:enchantment_glint_override=true", "A walled base with three compression stations");
        assertHas(run("/cblocks prefab give test"), "Unknown prefab tier. Use common|uncommon|rare.");
        // Tab completion offers exactly the three tier names, in tier order.
        assertHas(run("tab /cblocks prefab give "), "completions: [common, uncommon, rare]");
        // Without op, the player gets both the general permission refusal and the admin-only note.
        assertHas(run("deop Steve", "/cblocks prefab give common"), "You do not have permission.",
                "Prefab kits are admin-only while prefabs are in development.");
    }

    @Test
    void placeBuildsFourBlocksAheadOnlyIntoClearSpace() {
        assertHas(run("/cblocks prefab place test"), "Placed test autocrafter (1 station, stone pad, dirt feed).");
        // The stone-brick pad's corners at -2 64 4 and 2 64 8 give a five-by-five footprint that
        // starts four blocks south of Steve's block at z 0. The crafter at 0 65 6 faces north into
        // the output chest at 0 65 5, and the hopper above it is fed by the dirt barrel.
        assertHas(run("blocks -3 64 3 3 68 9"), "  -2 64 4  minecraft:stone_bricks", "  2 64 8  minecraft:stone_bricks",
                "  0 65 5  minecraft:chest[facing=north,type=single,waterlogged=false]  \"Test output\"",
                "  0 65 6  minecraft:crafter[crafting=false,orientation=north_up,triggered=false]",
                "  0 66 6  minecraft:hopper[enabled=true,facing=down]",
                "  0 67 6  minecraft:barrel[facing=north,open=false]  \"Test feed (dirt)\"  [0] Dirt (dirt x64)",
                "  0 65 7  minecraft:comparator[facing=north,mode=subtract,powered=false]",
                "  1 65 7  minecraft:comparator[facing=east,mode=compare,powered=false]",
                "  2 65 7  minecraft:composter[level=8]", "  1 65 8  minecraft:redstone_wire", "35 block(s)");
        // A common build here would overlap the test build just placed, so it is refused.
        assertHas(run("/cblocks prefab place common"), "Not enough clear space (need air or plants only).");

        // The far-off teleport gives the rare build, placed with the shortcut form without place,
        // untouched ground.
        assertHas(run("tp 60.5 64 0.5", "/cblocks prefab rare"), "Instant-placed rare prefab in front of you.");
        assertHas(run("blocks 56 64 3 64 69 15"),
                "  60 65 4  minecraft:oak_door[facing=north,half=lower", "  60 66 4  minecraft:oak_door[facing=north,half=upper",
                "  62 65 6  minecraft:red_bed[facing=south,occupied=false,part=foot]",
                "  62 65 7  minecraft:red_bed[facing=south,occupied=false,part=head]",
                "  58 65 7  minecraft:furnace[facing=north,lit=false]", "  57 65 6  minecraft:cobblestone\n", "  60 65 5  minecraft:torch",
                "\"Base supplies\"  [0] Bread (bread x16)  [1] Torch (torch x32)  [2] Oak Planks (oak_planks x64)",
                "\"Feed B (cobble ×2)\"  [0] Cobblestone (cobblestone x64)  [1] Cobblestone (cobblestone x64)",
                "  60 68 9  minecraft:oak_planks", "276 block(s)");
        // After Alex joins, the following lines run as Alex, who is not op. The hologram test
        // switches back with as Steve.
        assertHas(run("join Alex", "tp 100.5 64 0.5 0 0", "/cblocks prefab place common"),
                "Prefab placement is admin-only while prefabs are in development.");
        // An empty region shows that the refusal built nothing.
        assertHas(run("blocks 97 64 3 103 68 9"), "0 block(s)");
    }

    @Test
    void heldKitShowsItsHolderAHologramThatTurnsRedWhenBlocked() {
        // The four ticks let the held-kit hologram update before its displays are listed.
        String shown = run("/cblocks prefab give common", "tick 4", "displays");
        assertHas(shown, "25 block display(s) shown to Steve (25 in the world)", "  0 64 2  minecraft:polished_deepslate",
                "  0 65 4  minecraft:crafter[crafting=false,orientation=north_up,triggered=false]");
        // Alex sees none of the 25 displays, although they exist in the world.
        assertHas(run("join Alex", "displays"), "0 block display(s) shown to Alex (25 in the world)");
        // Stone at 0 65 6 sits in the previewed footprint, so every one of the 25 displays
        // switches to red glass.
        String blocked = run("as Steve", "setblock 0 65 6 stone", "tick 4", "displays");
        assertHas(blocked, "25 block display(s) shown to Steve (25 in the world)", "  0 65 4  minecraft:red_stained_glass");
        assertFalse(blocked.contains("polished_deepslate"), blocked);
        // Holding a slot without the kit removes the displays from the world entirely, not just
        // from Steve's view.
        assertHas(run("hold 3", "displays"), "0 block display(s) shown to Steve (0 in the world)");
    }

    @Test
    void rightClickPlacesWhereAimedAndUsesOneKit() {
        // The denied right click shows that the crafter item's own block placement is cancelled,
        // so only the prefab is built.
        assertHas(run("/cblocks prefab give common Steve 2", "tick 4", "rightclick"),
                "[chat → Steve] [Valtelio] Placed common storage compression prefab.", "(right click denied)");
        // One of the two kits remains after placement.
        assertHas(run("blocks -3 64 2 3 68 8", "inv"), "  0 65 4  minecraft:crafter[crafting=false,orientation=north_up",
                "  0 67 4  minecraft:barrel[facing=north,open=false]  \"Test feed (dirt)\"", "(Common) (crafter x1)");
        // The second right-click aims at the build just placed, so it is refused and no kit is
        // used.
        assertHas(run("tick 4", "rightclick", "inv"), "Cannot place here — clear obstructing blocks first.", "(Common) (crafter x1)");

        run("tp 20.5 64 0.5", "deop Steve");
        // Refusal without op also keeps the kit.
        assertHas(run("rightclick", "inv"), "Prefab kits are admin-only while prefabs are in development.", "(Common) (crafter x1)");
        // After the last kit is used, the hologram is gone from the world, and the crafter stands
        // at 20 65 4, four blocks ahead as before.
        String last = run("op Steve", "rightclick", "inv", "tick 4", "displays", "blocks 19 65 4 21 65 4");
        assertHas(last, "Placed common storage compression prefab.", "0 block display(s) shown to Steve (0 in the world)",
                "  20 65 4  minecraft:crafter");
        assertFalse(last.contains("(Common)"), last);

        // A kit held only in the off hand is placed and used up too.
        String offHand = run("/cblocks prefab give common", "swap", "tp 40.5 64 0.5", "tick 4", "rightclick", "inv", "blocks 39 65 4 41 65 4");
        // Swapping moves the only kit to the off hand, leaving the main hand empty.
        assertHas(offHand, "Placed common storage compression prefab.", "  40 65 4  minecraft:crafter");
        assertFalse(offHand.contains("(Common)"), offHand);
    }

    /** Air and plants (small flowers, saplings, what trees grow through) give way; water and solid blocks don't. */
    @Test
    void writerTakesAirOrPlantsOnlyAndCommitFailsWhenTheWorldChanged() {
        Player steve = harness.server.player("Steve");
        // Steve faces south, so his right is west. Each "right" step below moves one block toward
        // negative x: right 4 lands at x -4.
        PrefabAnchor anchor = PrefabAnchor.fixed(new Location(steve.getWorld(), 0.5, 64, 2.5), steve);
        // A flower, a sapling and short grass fill three of the five target blocks, and they
        // should still count as clear.
        run("setblock 0 64 2 poppy", "setblock -1 64 2 oak_sapling", "setblock -2 64 2 short_grass");
        PrefabBlockWriter five = new PrefabBlockWriter();
        for (int right = 0; right < 5; right++) {
            five.queuePlain(anchor, 0, right, 0, Material.STONE_BRICKS);
        }
        assertTrue(five.canPlaceAll());
        // Water and then stone at the fifth target block each make the whole queue unplaceable.
        for (String blocker : new String[] {"water", "stone"}) {
            run("setblock -4 64 2 " + blocker);
            assertFalse(five.canPlaceAll(), blocker);
        }

        run("setblock -4 64 2 air");
        assertTrue(five.canPlaceAll());
        // Cobblestone arrives after the check passed, so commit must recheck and fail.
        run("setblock -3 64 2 cobblestone");
        assertFalse(five.commit());
        String untouched = run("blocks -4 64 2 0 64 2");
        // Four blocks remain: the three plants and the cobblestone, with air at -4. Nothing was
        // partly written.
        assertHas(untouched, "  0 64 2  minecraft:poppy", "  -3 64 2  minecraft:cobblestone", "4 block(s)");
        assertFalse(untouched.contains("stone_bricks"), untouched);

        run("setblock -3 64 2 air");
        // Once the block is cleared, commit replaces the plants too, giving five stone bricks.
        assertTrue(five.commit());
        assertHas(run("blocks -4 64 2 0 64 2"), "  -2 64 2  minecraft:stone_bricks", "  0 64 2  minecraft:stone_bricks", "5 block(s)");
    }
}
