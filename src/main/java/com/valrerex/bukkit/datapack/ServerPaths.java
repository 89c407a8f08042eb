package com.valrerex.bukkit.datapack;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;

/**
 * Server folder lookups that work before any world is loaded and without a running server.
 */
public final class ServerPaths {

    private static final String DEFAULT_LEVEL_NAME = "world";

    private ServerPaths() {
    }

    /** Server root, two levels above the plugin data folder ({@code <root>/plugins/<name>/}). */
    @NotNull
    public static Path serverRoot(@NotNull JavaPlugin plugin) {
        return plugin.getDataFolder().toPath().toAbsolutePath().getParent().getParent();
    }

    /** Default world folder: the server root joined with {@code level-name} from {@code server.properties}. */
    @NotNull
    public static Path defaultWorld(@NotNull JavaPlugin plugin) {
        Path root = serverRoot(plugin);
        return root.resolve(levelName(root));
    }

    /**
     * A missing or unreadable {@code server.properties}, or one without {@code level-name}, gives
     * {@code world}.
     */
    @NotNull
    private static String levelName(@NotNull Path serverRoot) {
        Path file = serverRoot.resolve("server.properties");
        if (!Files.isRegularFile(file)) {
            return DEFAULT_LEVEL_NAME;
        }
        Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            properties.load(reader);
        } catch (IOException ignored) {
            return DEFAULT_LEVEL_NAME;
        }
        return properties.getProperty("level-name", DEFAULT_LEVEL_NAME);
    }
}
