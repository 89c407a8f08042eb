/*
 * Checks that DatapackBridge queues its commands instead of running them: after five calls nothing
 * is printed on the calling tick, and one tick later each command reaches the console. The
 * bridge's namespace, demo, prefixes bare function and storage names, while a name that already
 * carries a namespace, other:init, is kept as given.
 */
package com.valrerex.bukkit.datapack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.valrerex.bukkit.LibraryServer;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandinPlayer;

/** J20c: another plug-in runs datapack functions, sets datapack storage and reloads, as the console on the next tick. */
class DatapackBridgeIT {
    /**
     * The failure text each dispatched command is logged with, followed by the command itself.
     */
    private static final String FAILED = "Datapack command failed (is the datapack loaded?): /";

    @TempDir
    Path root;

    @Test
    void commandsGoToTheConsoleOneTickLater() {
        try (LibraryServer server = LibraryServer.start(root)) {
            StandinPlayer steve = server.server.join("Steve");
            server.fresh();
            DatapackBridge bridge = new DatapackBridge(server.plugin, "demo");
            bridge.runFunction(steve, "setup/init");
            bridge.runFunction(server.server.getConsoleSender(), "other:init");
            bridge.setStorageBoolean("enabled", true);
            bridge.reloadDatapackConfig("config/reload");
            bridge.reloadDatapacks();
            assertEquals("", server.fresh(), "nothing is dispatched on the calling tick");

            server.server.tick(1);
            // The stand-in knows none of these commands, so each is answered to the console and logged with its line.
            String out = server.fresh();
            // Each command is cut from its line at the failure text, so the list follows the order
            // of the calls; the player's function is wrapped in execute as with the player's id,
            // and true is stored as 1b.
            assertEquals(List.of(
                    FAILED + "execute as " + steve.getUniqueId() + " run function demo:setup/init",
                    FAILED + "function other:init",
                    FAILED + "data modify storage demo:config enabled set value 1b",
                    FAILED + "function demo:config/reload",
                    FAILED + "minecraft:reload"), out.lines().filter(line -> line.contains(FAILED))
                            .map(line -> line.substring(line.indexOf(FAILED))).toList());
            // Splitting on the unknown-command line and keeping trailing pieces counts its
            // occurrences: one per command, five in all.
            assertEquals(5, out.split("\\[console\\] Unknown command", -1).length - 1, out);
            assertFalse(out.contains("[chat → Steve]"), "the player's function is still sent by the console");
        }
    }
}
