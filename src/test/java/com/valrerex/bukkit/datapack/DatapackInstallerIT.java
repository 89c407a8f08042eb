/*
 * Builds a plug-in jar holding a datapack zip and a world folder marked by a level.dat, then runs
 * the installer three times on the same folder. The first run copies the zip into world/datapacks,
 * and the second finds an equal copy and leaves it alone. After the copy is overwritten with a zip
 * lacking pack.mcmeta, the third run replaces it. The plug-in is set up with no server, so only
 * the file steps are exercised.
 */
package com.valrerex.bukkit.datapack;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valrerex.bukkit.LibraryServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J20: a plug-in that ships a datapack zip installs it into the worlds before they load. */
class DatapackInstallerIT {
    @TempDir
    Path root;

    /**
     * Each entry's content is a small pack JSON naming that entry, so zips with different entries
     * also differ in bytes.
     */
    private static byte[] zip(String... entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (String entry : entries) {
                out.putNextEntry(new ZipEntry(entry));
                out.write(("{\"pack\":{\"description\":\"" + entry + "\"}}").getBytes());
                out.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    @Test
    void installsIntoTheDefaultWorldThenKeepsAnUpToDateCopyAndReplacesAStaleOne() throws IOException {
        byte[] pack = zip("pack.mcmeta", "data/demo/function/tick.mcfunction");
        Path jar = root.resolve("plugins/Demo.jar");
        Files.createDirectories(jar.getParent());
        // The jar carries the pack zip as a single entry named after the spec's demo-pack.
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(jar))) {
            out.putNextEntry(new ZipEntry("demo-pack.zip"));
            out.write(pack);
            out.closeEntry();
        }
        // A one-byte level.dat is enough to make world a world folder; the assertions below find
        // the pack installed under it.
        Files.createDirectories(root.resolve("world"));
        Files.write(root.resolve("world/level.dat"), new byte[] {0});
        JavaPlugin plugin = LibraryServer.plugin(null, root.resolve("plugins/Demo").toFile(), jar.toFile());
        // A copy must pass these checks to count as installed: at least 64 bytes and a pack.mcmeta
        // entry. The test's pack has that entry, and the later overwrite does not.
        DatapackSpec spec = DatapackSpec.builder("[Demo]", "demo-pack").minZipBytes(64)
                .requiredZipEntries(List.of("pack.mcmeta")).build();

        DatapackInstallerRecipe first = recipe(plugin, spec, jar);
        first.installBeforeWorldsLoad();
        Path installed = root.resolve("world/datapacks/demo-pack.zip");
        assertArrayEquals(pack, Files.readAllBytes(installed));
        assertTrue(first.isInstalled() && first.zipUpdatedThisSession());

        DatapackInstallerRecipe second = recipe(plugin, spec, jar);
        second.installBeforeWorldsLoad();
        assertFalse(second.zipUpdatedThisSession(), "an up-to-date copy is left alone");

        // The same recipe then reports the copy as not installed, so the third run copies the pack
        // again.
        Files.write(installed, zip("data/other.json"));
        assertFalse(second.isInstalled(), "a copy without pack.mcmeta is not installed");
        DatapackInstallerRecipe third = recipe(plugin, spec, jar);
        third.installBeforeWorldsLoad();
        assertTrue(third.zipUpdatedThisSession() && third.isInstalled());
        assertArrayEquals(pack, Files.readAllBytes(installed));
    }

    /**
     * Each run gets a new recipe over the same jar and folder, with a supplier that always returns
     * true and the spec's default zip name.
     */
    private static DatapackInstallerRecipe recipe(JavaPlugin plugin, DatapackSpec spec, Path jar) {
        return new DatapackInstallerRecipe(plugin, spec, DatapackInstallerIT.class, jar::toFile, () -> true, spec::defaultZipName);
    }
}
