/*
 * Integration tests for the protected-items catalog. Seeded rows are written to config.yml, and
 * items matching an enabled row are refused while plain items still compress. The Protected tags
 * admin screen is covered: toggling, deleting, adding rows from the held item, paging, navigation,
 * cancelled clicks and the op check. Each row kind's matching rule is read back through the tag
 * /cblocks info reports. Helpers insert rows into config.yml and reload, allow-list an item by the
 * ID info prints, and give one item alone so info reports only that item's match.
 */
package com.valtelio.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J15: protected third-party items are never compressed; the Protected tags screen and the catalog's matching rules. */
class ProtectedItemsIT {
    /**
     * Stone carrying a persistent value in the infinitefishing namespace, which the seeded
     * namespace row matches.
     */
    private static final String FISH = "stone[custom_data={PublicBukkitValues:{\"infinitefishing:rarity\":\"epic\"}}]";
    private static final String FISH_DENIED = "[chat → Steve] This item is protected (infinitefishing) — another plugin"
            + " owns its data, so Valtelio cannot compress or decompress it.";

    @TempDir
    Path root;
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
     * Each call reads the file afresh, so assertions see what the last toggle or delete wrote.
     */
    private String config() throws IOException {
        return Files.readString(harness.dataFolder().resolve("config.yml"));
    }

    /** Puts catalog rows into config.yml before the seeded ones and reloads. */
    private void addRows(String rows) throws IOException {
        Path file = harness.dataFolder().resolve("config.yml");
        // Inserting right after the two-space-indented entries header puts the new rows ahead of
        // the seeded ones. If that exact header text is absent, replace changes nothing.
        Files.writeString(file, config().replace("  entries:\n", "  entries:\n" + rows));
        // The reload has to report success, or a malformed row would go unnoticed.
        assertTrue(harness.run("cblocks reload").contains("reloaded"));
    }

    /** Nine of an item in hotbar slot 0, put on the server's allow list by the id /cblocks info names. */
    private void giveNineAllowed(String item) {
        harness.run("give Steve " + item + " 9");
        // The ID is read from the info output rather than built by hand, so it matches whatever
        // form the server gives this item.
        Matcher id = Pattern.compile("ID: (valtelio:item/\\w+)").matcher(harness.run("/cblocks info"));
        assertTrue(id.find());
        // Allow-listing keeps the allow list from blocking the craft, so the protection check
        // decides the outcome.
        harness.run("cblocks admin allow " + id.group(1));
    }

    /** Lays the nine items of hotbar slot 0 over a crafting table's grid. */
    private String craftNine() {
        // Slot 37 holds the stack. Grid slots 1 to 9 take one item each, slot 0 being the result,
        // and menu prints the screen so the result slot can be checked.
        return harness.run("craft", "click 37", "drag 1 2 3 4 5 6 7 8 9", "menu");
    }

    /** Steve as an admin without the bypass, on the Protected tags screen. */
    private String openScreen() {
        // Turning off the bypass makes protection apply to an op. Slot 28 on the config hub opens
        // the Protected tags screen.
        return harness.run("op Steve", "perm Steve valtelio.bypass false", "/cblocks config", "click 28");
    }

    private void clearInventory() {
        // The inventory is cleared through the Bukkit API, so the item given next is the only one
        // info can describe.
        Player steve = harness.server.player("Steve");
        steve.getInventory().clear();
    }

    /** The catalog row /cblocks info says {@code item}, held alone, matches (its tip on skipped lore), or null. */
    private String protectedTag(String item) {
        clearInventory();
        harness.run("give Steve " + item + " 1");
        // The lazy group stops at the first " (see config", capturing just the row value.
        Matcher tag = Pattern.compile("No Valtelio lore — protected tag (.+?) \\(see config").matcher(harness.run("/cblocks info"));
        return tag.find() ? tag.group(1) : null;
    }

    @Test
    void seededEntriesAreWrittenToConfigAndListedByAdminProtected() throws IOException {
        assertTrue(config().contains("value: Click to add to your pet list."), config());
        String out = harness.run("cblocks admin protected");
        // Seven seeded rows, all enabled at first start.
        assertTrue(out.contains("Catalog entries: 7 (7 enabled)"), out);
        for (String row : new String[] {"protected_namespace: infinitefishing", "pdc_tag: infinitefishing:customitem",
                "protected_namespace: backpackplus", "custom_data_root: pet", "custom_data_root: petmenu",
                "custom_data_root: menuitem", "lore_brand: Click to add to your pet list."}) {
            // "▸ on" marks an enabled row of the given kind and value.
            assertTrue(out.contains("▸ on " + row), row);
        }
    }

    @Test
    void protectedItemsAreRefusedWhilePlainOnesCompress() {
        harness.run("give Steve cobblestone 9");
        assertTrue(craftNine().contains("[0] ◇ Cobblestone I (cobblestone x1)"));
        harness.run("close");
        // Clearing the inventory lets the fish stone land in hotbar slot 0, where craftNine picks
        // it up.
        clearInventory();
        giveNineAllowed(FISH);
        String out = craftNine();
        assertTrue(out.contains(FISH_DENIED), out);
        // No result slot is listed, so nothing was offered for the protected item.
        assertFalse(out.contains("[0] "), out);
    }

    /** A pet item's custom data has no persistent values: the stamp Valtelio strips is simply absent. */
    @Test
    void petItemsAreRefusedWithTheirTag() {
        giveNineAllowed("tuff[custom_data={pet:{name:\"Rex\"}}]");
        String out = craftNine();
        assertTrue(out.contains("[chat → Steve] This item is protected (pet) — another plugin owns its data"), out);
        assertFalse(out.contains("[0] "), out);
    }

    @Test
    void clickOnEntryTogglesItIntoConfigAndThoseItemsThenCompress() throws IOException {
        giveNineAllowed(FISH);
        openScreen();
        // Slot 15 holds the infinitefishing namespace row, and a plain click toggles it.
        String out = harness.run("click 15");
        assertTrue(out.contains("[chat → Steve] [Valtelio] Disabled infinitefishing-namespace"), out);
        assertTrue(out.contains("Entries: 7 (6 enabled)"), out);
        // The toggle is written back into config.yml with the row's id, kind, value and new
        // enabled flag.
        assertTrue(config().contains("- id: infinitefishing-namespace\n    kind: PROTECTED_NAMESPACE\n"
                + "    value: infinitefishing\n    enabled: false\n"), config());
        harness.run("close");
        // With its row disabled, the fish stone compresses like plain stone.
        assertTrue(craftNine().contains("[0] ◇ Stone I (stone x1)"));
        harness.run("close", "/cblocks config", "click 28");
        assertTrue(harness.run("click 15").contains("Enabled infinitefishing-namespace"));
    }

    @Test
    void shiftRightDeletesEntry() throws IOException {
        openScreen();
        // A shift-right click deletes the row, and the next row, betterpets-pet, moves up into
        // slot 10.
        String out = harness.run("click 10 shift-right");
        assertTrue(out.contains("[chat → Steve] [Valtelio] Deleted protected tag betterpets-menuitem"), out);
        assertTrue(out.contains("[10] betterpets-pet (writable_book x1)"), out);
        assertTrue(config().contains("- id: betterpets-pet\n"));
        assertFalse(config().contains("betterpets-menuitem"));
    }

    @Test
    void addHeldInfersNewFingerprintsOnceAndTheyRecogniseOtherItems() {
        // The first root key is quoted, as SNBT needs for "acme:crate".
        harness.run("give Steve dirt[custom_data={\"acme:crate\":{id:7},PublicBukkitValues:{\"acme:owner\":\"x\"}}] 1");
        openScreen();
        // Slot 6 infers fingerprints from the held dirt: the pdc tag, its namespace and the
        // custom-data root. Three new rows take the count from 7 to 10.
        String out = harness.run("click 6");
        assertTrue(out.contains("[chat → Steve] [Valtelio] Added 3 protected tag(s)"), out);
        assertTrue(out.contains("Entries: 10 (10 enabled)"), out);
        // A second click finds every fingerprint already present and adds nothing.
        assertTrue(harness.run("click 6").contains("[chat → Steve] [Valtelio] No new fingerprints inferred from held item"));
        String list = harness.run("close", "/cblocks admin protected");
        assertTrue(list.contains("▸ on pdc_tag: acme:owner") && list.contains("▸ on protected_namespace: acme")
                && list.contains("▸ on custom_data_root: acme:crate"), list);
        // A different item carrying only the acme:crate root matches the inferred row.
        assertEquals("acme:crate", protectedTag("stone[custom_data={\"acme:crate\":1b}]"));
    }

    @Test
    void pagesTurnBothWays() throws IOException {
        StringBuilder rows = new StringBuilder();
        // Thirty rows plus seven seeded make 37 entries over two pages. Because inserted rows come
        // first, the seeded ones start page two.
        for (int i = 0; i < 30; i++) {
            rows.append(String.format("  - {id: acme-%02d, kind: PDC_TAG, value: 'acme:k%02d'}%n", i, i));
        }
        addRows(rows.toString());
        String first = openScreen();
        assertTrue(first.contains("== Protected tags (1/2) (54 slots) =="), first);
        // The first page offers Next but no Previous, and the last page the reverse.
        assertTrue(first.contains("[53] Next") && !first.contains("[45] Previous"), first);
        String second = harness.run("click 53");
        assertTrue(second.contains("== Protected tags (2/2) (54 slots) =="), second);
        assertTrue(second.contains("[9] infinitefishing-namespace") && second.contains("[45] Previous"), second);
        assertFalse(second.contains("[53] Next"), second);
        assertTrue(harness.run("click 45").contains("== Protected tags (1/2) (54 slots) =="));
    }

    @Test
    void backOpensAdminHubAndCloseCloses() {
        openScreen();
        // Slot 48 goes back to the admin hub, whose slot 28 reopens this screen. Slot 49 on this
        // screen closes it.
        assertTrue(harness.run("click 48").contains("== Valtelio — Admin (54 slots) =="));
        harness.run("click 28");
        assertTrue(harness.run("click 49").contains("== menu closed =="));
    }

    @Test
    void clicksAndDragsAreCancelled() {
        harness.run("give Steve stone 4");
        openScreen();
        Player steve = harness.server.player("Steve");
        // Slot 81 lies in Steve's own inventory below the 54-slot screen. Even that click is
        // cancelled, and nothing reaches the cursor.
        assertTrue(harness.run("click 81").contains("(cancelled)"), "Steve's own stones, below the screen");
        assertTrue(steve.getItemOnCursor().isEmpty());
        // Stones are put on the cursor directly, so the drag has something to drop. Cancelling it
        // leaves all four on the cursor and none in slots 20 or 21.
        steve.setItemOnCursor(new ItemStack(Material.STONE, 4));
        assertTrue(harness.run("drag 20 21").contains("(cancelled)"));
        assertEquals(4, steve.getItemOnCursor().getAmount());
        String menu = harness.run("menu");
        assertFalse(menu.contains("[20]") || menu.contains("[21]"), menu);
    }

    @Test
    void clicksNeedAdmin() {
        openScreen();
        // Losing op while the screen is open makes the next click refuse, close the menu and
        // change nothing.
        String out = harness.run("deop Steve", "click 9");
        assertTrue(out.contains("[chat → Steve] [Valtelio] You do not have permission."), out);
        assertTrue(out.contains("== menu closed =="), out);
        assertTrue(harness.run("cblocks admin protected").contains("Catalog entries: 7 (7 enabled)"));
    }

    @Test
    void pdcTagRowsMatchTheExactKeyInAnyCase() throws IOException {
        // The row is stored as Acme:Owner but matches the lower-case key, and it is reported in
        // lower case.
        addRows("  - {id: owner, kind: PDC_TAG, value: 'Acme:Owner'}\n");
        assertEquals("acme:owner", protectedTag("stone[custom_data={PublicBukkitValues:{\"acme:owner\":\"x\"}}]"));
        // Another key in the same namespace does not match, because a PDC tag row names one exact
        // key.
        assertNull(protectedTag("stone[custom_data={PublicBukkitValues:{\"acme:level\":3}}]"));
    }

    @Test
    void namespaceRowsMatchAnyPersistentKeyOfTheirNamespace() {
        assertEquals("infinitefishing", protectedTag(FISH));
        assertEquals("infinitefishing", protectedTag("stone[custom_data={PublicBukkitValues:{\"infinitefishing:evaluated\":\"true\"}}]"));
        // A longer namespace that merely starts with the name does not match. Neither does the
        // name as a custom-data root outside the persistent values.
        assertNull(protectedTag("stone[custom_data={PublicBukkitValues:{\"infinitefishingx:rarity\":\"epic\"}}]"));
        assertNull(protectedTag("stone[custom_data={infinitefishing:{rarity:\"epic\"}}]"));
    }

    @Test
    void customDataRootRowsMatchTopLevelKeysOnlyInAnyCase() {
        assertEquals("pet", protectedTag("bone[custom_data={pet:{name:\"Rex\"}}]"));
        // Any top-level key counts, not just the first. PetMenu matches the petmenu row despite
        // its case.
        assertEquals("petmenu", protectedTag("bone[custom_data={other:1b,PetMenu:1b}]"));
        // Nested keys and string values that contain the word do not match.
        assertNull(protectedTag("bone[custom_data={other:{pet:1b}}]"));
        assertNull(protectedTag("bone[custom_data={note:\"pet:1b\"}]"));
    }

    @Test
    void itemModelNamespaceRowsMatchTheModelsNamespace() throws IOException {
        addRows("  - {id: fancy-models, kind: ITEM_MODEL_NAMESPACE, value: Fancy}\n");
        // The row value Fancy matches the model's namespace. A model in another namespace whose
        // path is fancy does not.
        assertEquals("fancy", protectedTag("stone[item_model=\"fancy:gem\"]"));
        assertNull(protectedTag("stone[item_model=\"acme:fancy\"]"));
    }

    @Test
    void loreBrandRowsMatchAWholeLineIgnoringCaseAndColour() {
        String brand = "Click to add to your pet list.";
        assertEquals(brand, protectedTag("book[lore=['Click to add to your pet list.']]"));
        // A JSON lore line with colour and different case still matches, even as the second line.
        assertEquals(brand, protectedTag("book[lore=['x','{\"text\":\"click to ADD to your pet list.\",\"color\":\"gray\"}']]"));
        // Custom data no row covers does not stop the lore match.
        assertEquals(brand, protectedTag("book[custom_data={shop:1b},lore=['Click to add to your pet list.']]"));
        // Extra text on the line breaks the whole-line match.
        assertNull(protectedTag("book[lore=['Click to add to your pet list. Now!']]"));
    }
}
