package com.valrerex.bukkit.datapack;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Copies a bundled datapack zip into world {@code datapacks/} folders and checks installed copies.
 *
 * <p>Failures are not thrown: a world that could not be written is simply left out of the
 * returned paths, and {@link DatapackInstallerRecipe} reports it through its verification.</p>
 */
public final class DatapackFiles {

    private DatapackFiles() {
    }

    /**
     * True when {@code <world>/datapacks/<zip>} exists, is at least {@link DatapackSpec#minZipBytes()}
     * bytes and holds every entry of {@link DatapackSpec#requiredZipEntries()}.
     */
    public static boolean isInstalledInWorld(
            @NotNull Path worldFolder,
            @NotNull String zipFileName,
            @NotNull DatapackSpec spec) {
        Path zip = worldFolder.resolve("datapacks").resolve(zipFileName);
        if (!Files.isRegularFile(zip)) {
            return false;
        }
        try {
            if (Files.size(zip) < spec.minZipBytes()) {
                return false;
            }
            // A file that does not open as a zip counts as not installed.
            try (ZipFile file = new ZipFile(zip.toFile())) {
                for (String entry : spec.requiredZipEntries()) {
                    if (file.getEntry(entry) == null) {
                        return false;
                    }
                }
            }
            return true;
        } catch (IOException ignored) {
            return false;
        }
    }

    /**
     * Installs the bundled zip into every world folder under the server root. A world folder is a
     * direct subfolder holding {@code level.dat}.
     *
     * @return the zip paths written, empty when every world was already up to date
     */
    @NotNull
    public static List<Path> installAllWorlds(
            @NotNull Path serverRoot,
            @NotNull String zipFileName,
            @NotNull DatapackSpec spec,
            @NotNull Class<?> anchorClass,
            @Nullable File pluginJar,
            @NotNull String pluginVersion) {
        List<Path> worlds = new ArrayList<>();
        try (Stream<Path> children = Files.list(serverRoot)) {
            children.filter(child -> Files.isRegularFile(child.resolve("level.dat")))
                    .sorted()
                    .forEach(worlds::add);
        } catch (IOException ignored) {
            return List.of();
        }
        List<Path> written = new ArrayList<>();
        for (Path world : worlds) {
            written.addAll(installToWorld(world, zipFileName, spec, anchorClass, pluginJar, pluginVersion));
        }
        return written;
    }

    /**
     * Copies {@link DatapackSpec#bundledZipResource()} (with or without {@code .zip}) to
     * {@code <world>/datapacks/<zip>}, creating the folder. The world folder need not exist yet, so
     * this also works before the world is first generated.
     *
     * <p>A copy whose bytes already match the bundled zip is left alone; a missing, stale or
     * too-small copy is replaced. The legacy extracted folder, when declared, is removed so the
     * pack is not loaded twice, and the version store, when declared, records the plugin version
     * in {@code <store>/<zip>.version}.</p>
     *
     * @param anchorClass class whose class path holds the bundled resource
     * @param pluginJar   plugin jar, read when the class path does not hold the resource
     * @return the zip path when it was written, otherwise empty
     */
    @NotNull
    public static List<Path> installToWorld(
            @NotNull Path worldFolder,
            @NotNull String zipFileName,
            @NotNull DatapackSpec spec,
            @NotNull Class<?> anchorClass,
            @Nullable File pluginJar,
            @NotNull String pluginVersion) {
        Path datapacks = worldFolder.resolve("datapacks");
        Path target = datapacks.resolve(zipFileName);
        try {
            removeLegacyFolder(datapacks, spec);
            byte[] bundled = readBundledZip(spec, anchorClass, pluginJar);
            if (bundled == null) {
                return List.of();
            }
            if (Files.isRegularFile(target) && Arrays.equals(Files.readAllBytes(target), bundled)) {
                return List.of();
            }
            Files.createDirectories(datapacks);
            Files.write(target, bundled);
            if (spec.versionStoreDirectory() != null) {
                Files.createDirectories(spec.versionStoreDirectory());
                Files.writeString(spec.versionStoreDirectory().resolve(zipFileName + ".version"), pluginVersion);
            }
            return List.of(target);
        } catch (IOException ignored) {
            return List.of();
        }
    }

    /** Class path resource name of the bundled zip; {@code "pack"} and {@code "pack.zip"} both give {@code "pack.zip"}. */
    @NotNull
    private static String resourceName(@NotNull DatapackSpec spec) {
        String resource = spec.bundledZipResource();
        return resource.endsWith(".zip") ? resource : resource + ".zip";
    }

    /**
     * The anchor class's class path is tried first, then the plugin jar. Null when neither holds
     * the resource.
     */
    @Nullable
    private static byte[] readBundledZip(
            @NotNull DatapackSpec spec,
            @NotNull Class<?> anchorClass,
            @Nullable File pluginJar) throws IOException {
        String resource = resourceName(spec);
        try (InputStream in = anchorClass.getResourceAsStream("/" + resource)) {
            if (in != null) {
                return in.readAllBytes();
            }
        }
        if (pluginJar == null || !pluginJar.isFile()) {
            return null;
        }
        try (ZipFile jar = new ZipFile(pluginJar)) {
            ZipEntry entry = jar.getEntry(resource);
            if (entry == null) {
                return null;
            }
            try (InputStream in = jar.getInputStream(entry)) {
                return in.readAllBytes();
            }
        }
    }

    private static void removeLegacyFolder(@NotNull Path datapacks, @NotNull DatapackSpec spec) throws IOException {
        if (spec.legacyFolderName() == null || spec.legacyFolderName().isBlank()) {
            return;
        }
        Path legacy = datapacks.resolve(spec.legacyFolderName());
        if (!Files.isDirectory(legacy)) {
            return;
        }
        // Deepest paths first, so each folder is empty by the time it is deleted.
        try (Stream<Path> walk = Files.walk(legacy)) {
            for (Path path : walk.sorted(Comparator.reverseOrder()).toList()) {
                Files.delete(path);
            }
        }
    }
}
