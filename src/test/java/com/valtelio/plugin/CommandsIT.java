/*
 * Starts a fresh ServerHarness for each test and sends it command lines through run, which returns
 * the output text. A leading slash makes Steve the sender, and no slash makes the console the
 * sender, as the "[chat → Steve]" and "[console]" prefixes in the output show. The tests cover the
 * guidebook menu, permission and sender checks, the info, restore and reload commands, and tab
 * completion. held() serializes Steve's main-hand item so that restore's effect can be compared as
 * exact text. One test calls ClickableCommandLine directly, without the server.
 */
package com.valtelio.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valrerex.bukkit.chat.ClickableCommandLine;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J3 to J7: /cblocks help (guidebook), info, restore, reload and tab completion, as the server dispatches them. */
class CommandsIT {
    @TempDir
    Path root;
    ServerHarness harness;

    @BeforeEach
    void start() {
        // Every test gets a new server in its own temporary folder, so permission changes, op and
        // config edits do not carry over.
        harness = ServerHarness.start(root);
    }

    @AfterEach
    void stop() {
        harness.close();
    }

    private String held() {
        Player steve = harness.server.player("Steve");
        // String.valueOf on the serialized map gives text such as {id=minecraft:stone, count=1},
        // so assertEquals compares the whole component set.
        return String.valueOf(steve.getInventory().getItemInMainHand().serialize());
    }

    @Test
    void guidebookOpensAndItsButtonsWorkWhileClicksAreCancelled() {
        String menu = harness.run("/cblocks");
        assertTrue(menu.contains("== Valtelio — Crafting guide (54 slots) =="), menu);
        assertTrue(menu.contains("[45] Commands"), menu);
        assertTrue(menu.contains("[53] Close"), menu);
        // Slot 34 is not a button; the click is cancelled and nothing reaches the cursor.
        assertTrue(harness.run("click 34").contains("(cancelled)"));
        assertTrue(harness.server.player("Steve").getItemOnCursor().isEmpty());
        String commands = harness.run("click 45");
        assertTrue(commands.contains("== menu closed =="), commands);
        assertTrue(commands.contains("[chat → Steve] /cblocks info - compression status for held item"), commands);
        // The Commands button closed the menu, so it is opened again before each further button is
        // tried.
        harness.run("/cblocks");
        assertTrue(harness.run("click 46").contains("Valtelio does not decorate inventory items with lore."));
        harness.run("/cblocks");
        assertTrue(harness.run("click 53").contains("== menu closed =="));
    }

    @Test
    void helpBranchesOnSenderAndPermission() {
        String console = harness.run("cblocks help");
        assertTrue(console.contains("[console] /cblocks help - interactive guidebook"), console);
        // The console holds valtelio.admin, so its help also lists catalog entries.
        assertTrue(console.contains("Catalog entries:"), "the console holds valtelio.admin");
        String player = harness.run("/cblocks commands-are-unknown");
        assertTrue(player.contains("Unknown subcommand. Use /cblocks help"), player);
        // With valtelio.use removed, Steve is refused help and info. The console call that follows
        // passes the permission check and stops at the player-only check.
        harness.run("perm Steve valtelio.use false");
        String denied = harness.run("/cblocks help");
        assertTrue(denied.contains("You do not have permission."), denied);
        assertFalse(denied.contains("Crafting guide"), denied);
        assertTrue(harness.run("/cblocks info").contains("[chat → Steve] [Valtelio] You do not have permission."));
        assertTrue(harness.run("cblocks info").contains("[console] Info command is player-only."));
    }

    @Test
    void infoReportsTheHeldItem() {
        assertTrue(harness.run("/cblocks info").contains("Hold an item in your main hand."));
        String info = harness.run("give Steve cobblestone 9", "/cblocks info");
        assertTrue(info.contains("[chat → Steve] [Valtelio] Cobblestone"), info);
        assertTrue(info.contains("ID: minecraft:cobblestone"), info);
        assertTrue(info.contains("On compress list: Yes"), info);
        assertTrue(info.contains("Can compress to tier I: Yes"), info);
    }

    @Test
    void restoreStripsOnlyTheStampDataThePolicyManages() {
        // The stamp keys, valtelio:type_id inside PublicBukkitValues and a top-level valtelio
        // entry, sit next to another plug-in's key and an mmoitems entry; restore must remove only
        // the first two.
        harness.run("give Steve stone[custom_data={PublicBukkitValues:{\"valtelio:type_id\":\"minecraft:stone\","
                + "\"otherplugin:level\":5},mmoitems:\"SWORD\",valtelio:1b}] 1");
        String out = harness.run("/cblocks restore");
        assertTrue(out.contains("Removed ShireSell and Valtelio stamp lore and data from the held item."), out);
        assertEquals("{id=minecraft:stone, count=1, components={minecraft:custom_data="
                + "{PublicBukkitValues:{\"otherplugin:level\":5},mmoitems:\"SWORD\"}}}", held());
        assertTrue(harness.run("cblocks restore").contains("[console] Restore command is player-only."));

        Player steve = harness.server.player("Steve");
        steve.getInventory().clear();
        harness.run("give Steve stone[custom_data={valtelio:1b}] 1", "/cblocks restore");
        // When the custom data holds nothing but a stamp, the whole component goes and only id and
        // count are left.
        assertEquals("{id=minecraft:stone, count=1}", held(), "custom data that only held a stamp is removed");
    }

    @Test
    void reloadRereadsConfigAndNeedsItsOwnPermission() throws IOException {
        // Reload is refused before op, so it is checked separately from valtelio.use.
        assertTrue(harness.run("/cblocks reload").contains("You do not have permission."));
        harness.run("op Steve");
        Path config = harness.dataFolder().resolve("config.yml");
        // The prefix is changed on disk; only a real re-read of the file can make the reply start
        // with [Packed].
        Files.writeString(config, Files.readString(config).replace("'&6[Valtelio] &r'", "'&6[Packed] &r'"));
        String out = harness.run("/cblocks reload");
        assertTrue(out.contains("[chat → Steve] [Packed] Plugin and policies reloaded."), out);
    }

    /** A library call other plug-ins make: the line's colour and click kind come from /cblocks, the click runs the given command. */
    @Test
    void clickableCommandLineRunsTheGivenCommand() {
        Component line = ClickableCommandLine.runCommand("Guide", "/cblocks help", "/cblocks", null, null);
        assertEquals(ClickEvent.runCommand("/cblocks help"), line.clickEvent());
    }

    @Test
    void tabCompletesRootPrefabAndAdmin() {
        // A trailing space asks for the next argument; "re" filters the root list down to the two
        // entries with that prefix.
        assertTrue(harness.run("tab /cblocks ").contains("completions: [help, config, info, restore, reload, prefab, admin]"));
        assertTrue(harness.run("tab /cblocks re").contains("completions: [restore, reload]"));
        assertTrue(harness.run("tab /cblocks prefab ").contains("completions: [give, place, common, uncommon, rare]"));
        assertTrue(harness.run("tab /cblocks admin block minecraft:stone ").contains("completions: [info, enable, disable, maxtier, gate]"));
    }
}
