/*
 * Drives the plug-in through ServerHarness, which runs lines of input and returns the transcript
 * as text. The lines include player commands with a slash, menu clicks by slot, anvil renames,
 * gives and permission edits. Tests assert on that transcript and on policies.yml, read back from
 * the data folder after changes. Menus render one line per item as "[slot] label (item xN) |
 * lore", which slotOf parses. Each test gets a new harness on its own temporary folder, so no
 * state carries over between tests.
 */
package com.valtelio.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J12 to J14 and J16: the admin hub and its screens, anvil search, /cblocks admin, catalog samples. */
class AdminIT {
    @TempDir
    Path root;
    /**
     * Replaced mid-test when a test restarts the server, so stop closes whichever harness is
     * current.
     */
    ServerHarness harness;

    @BeforeEach
    void start() {
        harness = ServerHarness.start(root);
    }

    @AfterEach
    void stop() {
        harness.close();
    }

    /**
     * Passes all lines in order and returns their combined output.
     */
    private String run(String... lines) {
        return harness.run(lines);
    }

    /** Steve as an op with the admin hub open. */
    private String hub() {
        // Later clicks in a test act on this hub until one of them opens another screen.
        return run("op Steve", "/cblocks config");
    }

    /**
     * Reads the file anew on each call, so asserts see what the plug-in has written so far.
     */
    private YamlConfiguration policies() {
        return YamlConfiguration.loadConfiguration(harness.dataFolder().resolve("policies.yml").toFile());
    }

    private static String slotOf(String menu, String label) {
        // The label is quoted so that brackets, slashes and parentheses in it match literally. The
        // trailing " (" ties the match to the end of the label, and a missing label fails the
        // test.
        Matcher m = Pattern.compile("\\[(\\d+)] " + Pattern.quote(label) + " \\(").matcher(menu);
        assertTrue(m.find(), label + " not in " + menu);
        return m.group(1);
    }

    @Test
    void hubOpensEveryScreenAndBackLeadsUp() {
        String hub = hub();
        assertTrue(hub.contains("== Valtelio — Admin (54 slots) =="), hub);
        assertTrue(hub.contains("[31] Max compression tier: 32"), hub);
        // Pairs of input and expected fragment. Each click acts on the screen the step before left
        // open, so the order matters; 48 leads back one screen and 49 closes the menu.
        String[][] screens = {
                {"click 20", "== Blocks — 1/"}, {"click 2", "== Categories (1/"}, {"click 48", "== Blocks — 1/"},
                {"click 0", "== Quick presets (1/"}, {"click 48", "== Blocks — 1/"},
                {"click 3", "== Catalog search (54 slots) =="}, {"click 48", "== Blocks — 1/"},
                {"click 4", "== Bulk catalog actions (54 slots) =="}, {"click 48", "== Blocks — 1/"},
                {"click 9", "[24] Max tier: 32"}, {"click 32", "== Create gate (54 slots) =="},
                {"click 48", "[32] Add gate"}, {"click 48", "== Blocks — 1/"}, {"click 48", "== Valtelio — Admin"},
                {"click 22", "== Global settings (54 slots) =="}, {"click 48", "== Valtelio — Admin"},
                {"click 24", "== Allow list (1/1) (54 slots) =="}, {"click 48", "== Valtelio — Admin"},
                {"click 30", "== Deny list (1/1) (54 slots) =="}, {"click 48", "== Valtelio — Admin"},
                {"click 32", "[13] valtelio.bypass (paper x1) | Skip all gates (op default)"}, {"click 48", "== Valtelio — Admin"},
                {"click 21", "== Quick presets (1/"}, {"click 49", "== menu closed =="},
                {"/cblocks admin gui", "== Valtelio — Admin"}};
        for (String[] step : screens) {
            String out = run(step[0]);
            assertTrue(out.contains(step[1]), step[0] + " → " + out);
        }
    }

    @Test
    void anvilSearchFiltersTheCatalogAndReturnsWhereItCameFrom() {
        hub();
        run("click 20");
        // A right click on slot 3 opens the anvil search, while a plain click on the same slot
        // opens the search menu.
        String anvil = run("click 3 right");
        assertTrue(anvil.contains("== Valtelio — catalog search (3 slots) =="), anvil);
        // The renamed text becomes the label of the anvil's output slot 2, and clicking that slot
        // applies the search.
        assertTrue(run("rename oak log").contains("[2] oak log (spyglass x1) | Click to search"));
        String found = run("click 2");
        assertTrue(found.contains("[Valtelio] Search set to \"oak log\" ("), found);
        assertTrue(found.contains("== Blocks — 1/1 | \"oak log\" (54 slots) =="), found);
        assertTrue(found.contains("Oak Log (oak_log x1)"), found);
        assertFalse(found.contains("Acacia"), found);
        // A query with no match leaves the previous filter in place.
        run("click 3 right", "rename zzzqqq");
        String none = run("click 2");
        assertTrue(none.contains("[Valtelio] No blocks matched \"zzzqqq\"."), none);
        assertTrue(none.contains("== Blocks — 1/1 | \"oak log\""), "the previous view stays: " + none);
        // Reopening and clicking without a rename submits an empty query.
        run("click 3 right");
        assertTrue(run("click 2").contains("[Valtelio] Search was empty."));
        // Opens the search menu and a screen from it; closing that screen leads back to the search
        // menu.
        run("click 3", "click 20");
        assertTrue(run("close").contains("== Catalog search (54 slots) =="), "closing returns to the search menu");
    }

    @Test
    void adminCommandsEditPoliciesYml() {
        // The double space and the capital letter still resolve to ids in the minecraft namespace.
        String out = run("cblocks admin allow Diamond", "cblocks admin deny  Stone", "cblocks admin mode allowlist",
                "cblocks admin block stone enable", "cblocks admin block stone maxtier 500",
                "cblocks admin block stone gate add permission my.perm compress 2 5",
                "cblocks admin block stone gate add auraskills mining 12");
        assertTrue(out.contains("[console] [Valtelio] Allowed minecraft:diamond"), out);
        assertTrue(out.contains("[console] [Valtelio] Denied minecraft:stone"), out);
        assertTrue(out.contains("[console] [Valtelio] List mode set to ALLOWLIST"), out);
        assertTrue(out.contains("Max tier for minecraft:stone → 32"), "clamped to the global max: " + out);
        String info = run("cblocks admin block stone info");
        // The first gate takes its action and tiers from "compress 2 5". The second names neither,
        // so it reads as BOTH over tiers 1 to 32.
        for (String line : List.of("Listed: no", "Enabled override: true", "Max tier: 32", "Gate 1: PERMISSION COMPRESS tiers 2-5",
                "perm: my.perm", "Gate 2: AURASKILLS BOTH tiers 1-32", "skill: mining ≥ 12")) {
            assertTrue(info.contains(line), line + " in " + info);
        }
        YamlConfiguration yml = policies();
        assertEquals("ALLOWLIST", yml.getString("list-mode"));
        assertEquals(List.of("minecraft:diamond"), yml.getStringList("global-allow"));
        assertEquals(List.of("minecraft:stone"), yml.getStringList("global-deny"));
        assertTrue(yml.getBoolean("blocks.minecraft:stone.enabled"));
        assertEquals(32, yml.getInt("blocks.minecraft:stone.max-tier"));
        // Gates are stored as gate_0 and gate_1, while info numbers them from 1.
        assertEquals("my.perm", yml.getString("blocks.minecraft:stone.gates.gate_0.permission"));
        assertEquals(12, yml.getInt("blocks.minecraft:stone.gates.gate_1.min-skill-level"));
        // gate clear drops the gates section, disable stores false rather than removing the key,
        // and allow on a denied id moves it off the deny list.
        run("cblocks admin block stone gate clear", "cblocks admin block stone disable", "cblocks admin allow stone");
        yml = policies();
        assertFalse(yml.getBoolean("blocks.minecraft:stone.enabled"));
        assertFalse(yml.contains("blocks.minecraft:stone.gates"));
        assertEquals(List.of(), yml.getStringList("global-deny"), "allow takes the id off the deny list");
    }

    @Test
    void listPagesAreClampedAndReadOnlyCommandsAnswer() throws IOException {
        String first = run("cblocks admin list");
        Matcher m = Pattern.compile("page 1/(\\d+)").matcher(first);
        assertTrue(m.find(), first);
        String pages = m.group(1);
        // Splitting with limit -1 keeps a trailing empty part, so parts minus one counts the
        // entries: 12 on the first page.
        assertEquals(12, first.split("\\[console] ✔ ", -1).length - 1, first);
        // Pages past the last clamp to the last, and negative or non-numeric pages give the first.
        assertTrue(run("cblocks admin list 999").contains("page " + pages + "/" + pages));
        assertTrue(run("cblocks admin list -4").contains("page 1/" + pages));
        assertTrue(run("cblocks admin list abc").contains("page 1/" + pages));
        String perms = run("cblocks admin perms");
        assertTrue(perms.contains("[console] valtelio.bypass — skip all gates (op default)"), perms);
        assertTrue(perms.contains("[console] valtelio.block.<namespace_block> — e.g. valtelio.block.minecraft_dirt"), perms);
        assertTrue(run("cblocks admin gui").contains("[console] GUI is player-only. Use /cblocks config"));
        assertTrue(run("cblocks admin protected").contains("[console] -- Protected PDC tags (admin) --"));
        assertTrue(run("cblocks admin").contains("[console] /cblocks admin list [page]"));
        assertTrue(run("cblocks admin frob").contains("[console] /cblocks admin block <id> info|enable|disable|maxtier <n>|gate ..."));
        Path file = harness.dataFolder().resolve("policies.yml");
        // The global max is edited on disk from 32 to 12; after reload, a block without a cap of
        // its own reports 12.
        Files.writeString(file, Files.readString(file).replace("max-compression-level: 32", "max-compression-level: 12"));
        assertTrue(run("cblocks admin reload").contains("[console] [Valtelio] Policies and plugin config reloaded."));
        assertTrue(run("cblocks admin block dirt info").contains("[console] Max tier: 12"));
    }

    @Test
    void permissionNodesGateCommandsAndMenus() {
        // Without op, the player's command is refused.
        assertTrue(run("/cblocks admin list").contains("[Valtelio] You do not have permission."));
        // As op, an explicit false takes away just the policy node, and a refused edit writes
        // nothing.
        run("op Steve", "perm Steve valtelio.admin.policy false");
        assertTrue(run("/cblocks admin allow stone").contains("You do not have permission."));
        assertEquals(List.of(), policies().getStringList("global-allow"));
        // perms and the hub need only the admin node.
        assertTrue(run("/cblocks admin perms").contains("valtelio.use — guidebook, info"), "perms needs only valtelio.admin");
        assertTrue(run("/cblocks config").contains("== Valtelio — Admin"));
        // Global settings need the policy node, so the click is refused and the menu closes.
        String refused = run("click 22");
        assertTrue(refused.contains("You do not have permission.") && refused.contains("== menu closed =="), refused);
        // Unsetting gives the policy node back through op, leaving only reload denied.
        run("perm Steve valtelio.admin.policy unset", "perm Steve valtelio.admin.reload false");
        assertTrue(run("/cblocks admin reload").contains("You do not have permission."));
        run("/cblocks config");
        // The hub's reload button is refused but leaves the hub open.
        String reload = run("click 40");
        assertTrue(reload.contains("You do not have permission."), reload);
        assertFalse(reload.contains("Reloaded") || reload.contains("menu closed"), "the hub stays open: " + reload);
        // Without the admin node, the next click closes the menu and the hub cannot be reopened.
        run("perm Steve valtelio.admin false");
        assertTrue(run("click 49").contains("== menu closed =="));
        assertTrue(run("/cblocks config").contains("You do not have permission."));
    }

    @Test
    void heldItemsBecomeCatalogSamplesThatSurviveARestart() throws IOException {
        hub();
        run("click 20");
        // Slot 7 of the blocks screen adds the main-hand item as a catalog sample and refuses an
        // empty hand.
        assertTrue(run("click 7").contains("[Valtelio] Hold an item in your main hand."));
        // A custom name and custom data make this a distinct catalog sample rather than the plain
        // block.
        run("give Steve diamond_block[custom_name='Shiny Gem',custom_data={mmoitems:\"GEM\"}] 5");
        assertTrue(run("click 7").contains("[Valtelio] Allowed Shiny Gem"));
        String json = Files.readString(harness.dataFolder().resolve("catalog-items.json"));
        // Sample ids are valtelio:item/ followed by hex digits, and the same id is written to
        // global-allow.
        Matcher id = Pattern.compile("\"(valtelio:item/[0-9a-f]+)\"").matcher(json);
        assertTrue(id.find(), json);
        assertEquals(List.of(id.group(1)), policies().getStringList("global-allow"));
        // Shift-left on slot 3 filters the catalog to the held item.
        String held = run("click 3 shift-left");
        assertTrue(held.contains("Filtered to held item Shiny Gem (1 match)"), held);
        assertTrue(held.contains("[9] Shiny Gem (diamond_block x1)"), held);
        // From the deny list, slot 6 adds the held item under the same id.
        run("click 48", "click 30");
        assertTrue(run("click 6").contains("Added to deny list: Shiny Gem"));
        assertEquals(List.of(id.group(1)), policies().getStringList("global-deny"));
        // The harness is closed before the files are moved, then restarted on the same root so the
        // data folder carries over.
        harness.close();
        // A broken catalog-items.json is skipped; the samples in the older catalog-samples.json still load.
        Files.move(harness.dataFolder().resolve("catalog-items.json"), harness.dataFolder().resolve("catalog-samples.json"));
        Files.writeString(harness.dataFolder().resolve("catalog-items.json"), "{broken");
        harness = ServerHarness.start(root);
        hub();
        // The sample still shows in the deny list after the restart.
        assertTrue(run("click 30").contains("[9] Shiny Gem (diamond_block x1)"));
        String catalog = run("click 48", "click 20", "click 5", "click 5");
        assertTrue(catalog.contains("Shiny Gem (diamond_block x1)"), "listed in the catalog after a restart: " + catalog);
    }

    @Test
    void globalTierButtonsAreBoundedAndLowerBlockCapsAndGates() {
        // Stone gets a cap of 20 and a gate over tiers 10 to 30, so the test can check what
        // happens when the global max drops below both.
        run("cblocks admin block stone maxtier 20", "cblocks admin block stone gate add permission p both 10 30");
        hub();
        // In global settings, two left clicks on slot 31 leave tier-permissions.from-tier at 3.
        run("click 22", "click 31 left", "click 31 left");
        assertEquals(3, policies().getInt("tier-permissions.from-tier"));
        // Back in the hub, three shift-right clicks on slot 31 take the max from 32 to 2.
        // From-tier, stone's cap and both gate bounds follow it down to 2.
        run("click 48", "click 31 shift-right", "click 31 shift-right", "click 31 shift-right");
        YamlConfiguration yml = policies();
        assertEquals(2, yml.getInt("max-compression-level"));
        assertEquals(2, yml.getInt("tier-permissions.from-tier"));
        assertEquals(2, yml.getInt("blocks.minecraft:stone.max-tier"));
        assertEquals(2, yml.getInt("blocks.minecraft:stone.gates.gate_0.min-output-tier"));
        assertEquals(2, yml.getInt("blocks.minecraft:stone.gates.gate_0.max-output-tier"));
        // A further step stops at 1.
        assertTrue(run("click 31 shift-right").contains("Max compression tier → 1"));
        run("click 31 shift-left");
        assertEquals(1, policies().getInt("blocks.minecraft:stone.max-tier"), "raising the max leaves block caps");
        // One raise and thirteen more end at the ceiling of 128.
        for (int i = 0; i < 13; i++) {
            run("click 31 shift-left");
        }
        assertTrue(run("menu").contains("[31] Max compression tier: 128"));
        // Slot 33 restores the max to 32.
        assertTrue(run("click 33").contains("[31] Max compression tier: 32"));
        run("click 22");
        // In global settings, slot 20 switches the list mode, and the change is saved at once.
        assertTrue(run("click 20").contains("Current: ALLOWLIST"));
        assertEquals("ALLOWLIST", policies().getString("list-mode"));
        // After these clicks, tier permissions are off and from-tier is back at 1.
        run("click 24", "click 31 right", "click 31 shift-left");
        yml = policies();
        assertFalse(yml.getBoolean("tier-permissions.enabled"));
        assertEquals(1, yml.getInt("tier-permissions.from-tier"));
    }

    @Test
    void blockDetailAndGateWizardWriteEachChangeAndCraftingSeesIt() {
        hub();
        // With cobblestone in hand, the catalog is filtered to it, and slot 9 then opens its
        // detail screen.
        run("give Steve cobblestone 9", "click 20", "click 3 shift-left");
        assertTrue(run("click 9").contains("== Cobblestone (54 slots) =="));
        // The icon at slot 4 and the button at slot 20 both toggle between denied and allowed.
        assertTrue(run("click 4").contains("[Valtelio] Denied minecraft:cobblestone"), "the icon toggles");
        assertTrue(run("click 20").contains("[Valtelio] Allowed minecraft:cobblestone"));
        assertEquals(List.of("minecraft:cobblestone"), policies().getStringList("global-allow"));
        String b = "blocks.minecraft:cobblestone.";
        // The enabled override cycles through true, false and then unset.
        run("click 22");
        assertTrue(policies().getBoolean(b + "enabled"));
        run("click 22");
        assertFalse(policies().getBoolean(b + "enabled"));
        run("click 22");
        assertFalse(policies().contains(b + "enabled"));
        // An unset cap counts as 32, so two right clicks on slot 24 store 30, and shift-left
        // clears the cap again.
        run("click 24 right", "click 24 right");
        assertEquals(30, policies().getInt(b + "max-tier"));
        run("click 24 shift-left");
        assertFalse(policies().contains(b + "max-tier"));
        run("click 24 left");
        assertEquals(32, policies().getInt(b + "max-tier"), "an unset cap counts as the global max");
        // Slot 30 sets a block permission, and shift-left on it removes the permission.
        run("click 30");
        assertEquals("valtelio.rank.vip", policies().getString(b + "permission"));
        assertTrue(run("click 30 shift-left").contains("Block permission reset to default"));
        assertFalse(policies().contains(b + "permission"));
        // Builds a gate through the wizard; after ten right clicks on slot 32 it shows at slot 10
        // of the detail screen.
        run("click 32", "click 20", "click 22", "click 23 left", "click 23 left", "click 25 shift-left", "click 30");
        for (int i = 0; i < 10; i++) {
            run("click 32 right");
        }
        assertTrue(run("click 40").contains("[10] AuraSkills farming ≥ 1 (experience_bottle x1) | Action: COMPRESS | Tiers: 3-31"));
        // A second gate built without changes keeps the defaults: a permission, BOTH, tiers 1 to
        // 32.
        run("click 32", "click 31");
        String detail = run("click 40");
        assertTrue(detail.contains("[11] Perm valtelio.rank.elite (iron_bars x1) | Action: BOTH | Tiers: 1-32"), detail);
        assertEquals("AURASKILLS", policies().getString(b + "gates.gate_0.type"));
        // Removing the first gate renumbers the rest from gate_0.
        assertTrue(run("click 10").contains("Removed gate 1"));
        assertEquals("valtelio.rank.elite", policies().getString(b + "gates.gate_0.permission"), "gates are renumbered");
        // On this screen, slot 40 removes the remaining gates and leaves no gates section.
        run("click 40");
        assertFalse(policies().contains(b + "gates"));
        // Slot 20 denies cobblestone again before crafting is tried.
        run("click 20", "close");
        // Picks up the cobblestone and drags one onto each of the nine grid slots.
        String craft = run("craft", "click 37", "drag 1 2 3 4 5 6 7 8 9");
        assertTrue(craft.contains("[9] Cobblestone (cobblestone x1)"), craft);
        assertFalse(craft.contains("[0] "), "a denied block gives no compressed result: " + craft);
    }

    @Test
    void catalogPagesFiltersAndBulkActions() {
        hub();
        String catalog = run("click 20");
        // The first catalog page offers a next page but no previous page.
        assertTrue(catalog.contains("[53] Next page") && !catalog.contains("[45] Previous page"), catalog);
        String presets = run("click 0");
        assertTrue(presets.contains("Wood logs (46/46)"), "logs, wood and their stripped forms: " + presets);
        // The 71 blocks fill two pages.
        String page1 = run("click " + slotOf(presets, "Stone stairs/slabs/walls (71/71)"));
        assertTrue(page1.contains("== Blocks — 1/2 | Stone stairs/slabs/walls — 71/71 allowed"), page1);
        String page2 = run("click 53");
        assertTrue(page2.contains("[45] Previous page") && !page2.contains("[53] Next page"), page2);
        // Slot 8 denies every block the preset filter shows.
        assertTrue(run("click 8").contains("[Valtelio] Denied 71 blocks."));
        // Slot 5 cycles the status filter: with all 71 denied, ALLOWED shows one empty page and
        // DENIED shows both pages.
        assertTrue(run("click 5").contains("== Blocks — 1/1 | Stone stairs/slabs/walls — 0/71 allowed · ALLOWED"));
        assertTrue(run("click 5").contains("== Blocks — 1/2 | Stone stairs/slabs/walls — 0/71 allowed · DENIED"));
        run("click 53");
        // The second page holds 71 − 36 = 35 blocks.
        assertTrue(run("click 4").contains("This page: 35 blocks"));
        // Allowing those 35 leaves 36 denied, one page's worth, so the view clamps to page 1/1.
        String bulk = run("click 31");
        assertTrue(bulk.contains("[Valtelio] Allowed 35 blocks."), bulk);
        assertTrue(bulk.contains("== Blocks — 1/1 | Stone stairs/slabs/walls — 35/71 allowed · DENIED"), "page clamps: " + bulk);
        // Slot 6 clears the preset but keeps the status filter.
        String cleared = run("click 6");
        assertTrue(cleared.contains("[5] Status: DENIED") && !cleared.contains("Stone stairs"), "status filter kept: " + cleared);
        run("click 5");
        String tags = run("click 2");
        // A shift-left on slot 4 here would deny every block, and it is refused.
        assertTrue(run("click 4 shift-left").contains("Cannot deny every block at once from here."));
        String beds = run("click " + slotOf(tags, "Beds (16/16)"));
        assertTrue(beds.contains("| Beds — 16/16 allowed") && beds.contains("[1] Allow tag"), beds);
        for (String line : beds.split("\n")) {
            // Item slots 9 to 44 must each hold a bed.
            if (line.matches("  \\[(9|[1-3]\\d|4[0-4])] .*")) {
                assertTrue(line.contains("_bed x1)"), line);
            }
        }
        assertTrue(run("click 8").contains("[Valtelio] Denied 16 blocks."));
        // The 36 stone blocks still denied plus 16 beds make 52.
        assertEquals(52, policies().getStringList("global-deny").size());
    }

    @Test
    void allowAndDenyListsMoveRemoveAndPage() {
        hub();
        // Slot 32 of the bulk screen denies 36 blocks, and stone added from the console pushes the
        // deny list onto a second page.
        run("click 20", "click 4", "click 32", "cblocks admin deny stone");
        String list = run("click 48", "click 30");
        assertTrue(list.contains("== Deny list (1/2)") && list.contains("[53] Next"), list);
        String page2 = run("click 53");
        assertTrue(page2.contains("[9] Stone (stone x1)") && page2.contains("[45] Previous"), page2);
        // Clicking an entry moves it to the allow list, leaving 36 denied on a single page.
        String moved = run("click 9");
        assertTrue(moved.contains("Moved to allow list: Stone") && moved.contains("== Deny list (1/1)"), moved);
        assertEquals(List.of("minecraft:stone"), policies().getStringList("global-allow"));
        assertEquals(36, policies().getStringList("global-deny").size());
        // Shift-right removes the entry from the list altogether.
        assertTrue(run("click 9 shift-right").contains("Removed from deny list: Acacia Button"));
        assertFalse(policies().getStringList("global-deny").contains("minecraft:acacia_button"));
        assertTrue(run("click 9 shift-left").contains("[20] Allow / deny (red_wool x1)"), "shift-left opens the detail");
        // Goes back twice to the hub and opens the allow list, where shift-right removes stone.
        run("click 48", "click 48", "click 24");
        assertTrue(run("click 9 shift-right").contains("Removed from allow list: Stone"));
        assertEquals(List.of(), policies().getStringList("global-allow"));
    }
}
