/*
 * Integration tests that start the plug-in on a ServerHarness over a fresh temporary folder and
 * check what it visibly does: start-up log lines, files written on enable and on close, the chat
 * card a joining player receives, and whether /cblocks reload sends an acknowledgement. Each test
 * gets its own root from @TempDir, so each one starts without files left by the others.
 */
package com.valtelio.plugin;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J1 and J2: the stand-in server starts the plug-in jar, players get the presence card, stop saves. */
class StartIT {
    @TempDir
    Path root;

    @Test
    void enableWritesFilesRegistersCommandAndDisableSavesCatalog() throws IOException {
        ServerHarness harness = ServerHarness.start(root);
        assertTrue(harness.startLog.contains("[Valtelio] Item type catalog:"), harness.startLog);
        assertTrue(harness.startLog.contains("[Valtelio] Valtelio crafter recipes:"), harness.startLog);
        String enable = Files.readString(root.resolve("plugins/Valtelio/config.yml"));
        assertTrue(enable.contains("protected-pdc-tags"), enable);
        assertTrue(Files.exists(harness.dataFolder().resolve("policies.yml")));
        // Closed explicitly rather than in try-with-resources, so that the catalog file written
        // when the plug-in is disabled can be checked afterwards.
        harness.close();
        assertTrue(Files.exists(harness.dataFolder().resolve("catalog-items.json")));
    }

    @Test
    void joiningPlayerGetsPresenceCardWithClickableQuickStart() {
        try (ServerHarness harness = ServerHarness.start(root)) {
            String card = harness.run("join Alex");
            assertTrue(card.contains("[chat → Alex] ┃ 🧱 valtelio"), card);
            assertTrue(card.contains("Block compression · v1.0.0"), card);
            assertTrue(card.contains("• Compression guide [click: /cblocks help]"), card);
            assertTrue(card.contains("• Admin catalog [click: /cblocks admin]"), card);
        }
    }

    @Test
    void reloadAcknowledgementOnlyWhenConfigured() throws IOException {
        try (ServerHarness harness = ServerHarness.start(root)) {
            harness.run("op Steve");
            // With the config as written on enable, a reload must stay silent. This shows the
            // acknowledgement is off unless configured.
            assertFalse(harness.run("/cblocks reload").contains("config reloaded"));
            Path config = harness.dataFolder().resolve("config.yml");
            // Appends the setting as a new top-level bootstrap block at the end of config.yml, so
            // the next reload reads it from disk.
            Files.writeString(config, Files.readString(config) + "\nbootstrap:\n  presence:\n    on-config-reload: true\n");
            String out = harness.run("/cblocks reload");
            assertTrue(out.contains("[chat → Steve] ✔ Valtelio v1.0.0 — config reloaded"), out);
        }
    }
}
