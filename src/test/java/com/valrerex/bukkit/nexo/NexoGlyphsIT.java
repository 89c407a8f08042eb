/*
 * Checks title scanning by NexoGlyphTags, which works on text alone, then NexoGlyphs on a running
 * server where the glyph plug-in is not installed. The same four titles pass through each scan, so
 * the three expected lists line up by index.
 */
package com.valrerex.bukkit.nexo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.valrerex.bukkit.LibraryServer;

import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J20j: another plug-in's Nexo glyph checks on titles, and title parsing on a server without Nexo. */
class NexoGlyphsIT {
    @TempDir
    Path root;

    @Test
    void titlesWithGlyphTagsOrPlaceholdersNeedNexoButParseToNothingWithoutIt() {
        List<String> titles = List.of("<glyph:coin> Shop", "&7<shift:-8>Bank", "%nexo_coin% Shop", "&7Shop");
        assertEquals(List.of(true, true, false, false), titles.stream().map(NexoGlyphTags::usesGlyphOrShift).toList());
        assertEquals(List.of(false, false, true, false), titles.stream().map(NexoGlyphTags::usesNexoPlaceholder).toList());
        // A title needs expansion exactly when it has a tag or a placeholder, a colour code alone
        // triggers nothing, and a null title needs none.
        assertEquals(List.of(true, true, true, false), titles.stream().map(NexoGlyphTags::needsNexoExpansion).toList());
        assertFalse(NexoGlyphTags.needsNexoExpansion(null));

        try (LibraryServer server = LibraryServer.start(root)) {
            // The cache is reset before availability is read against this server.
            NexoGlyphs.resetCache();
            assertFalse(NexoGlyphs.isAvailable() || NexoGlyphs.hasInventorySerializer());
            assertEquals(Optional.empty(), NexoGlyphs.parseInventoryTitle("<glyph:coin> Shop"));
        }
    }
}
