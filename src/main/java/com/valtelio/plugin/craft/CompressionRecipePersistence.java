/*
 * Keeps an insertion-ordered set of recipe records in memory and mirrors it to a pretty-printed
 * JSON file in the plugin data folder. load replaces the set from disk and falls back to empty
 * when the file is missing, unreadable or malformed. remember and forget rewrite the whole file
 * only when the set actually changed, while clear always rewrites it. Every public method
 * synchronizes on the instance, so set changes and file writes never interleave, and readers
 * receive immutable copies instead of the live set.
 */
package com.valtelio.plugin.craft;

import com.valtelio.plugin.ValtelioPlugin;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.logging.Level;

/**
 * Persists discovered recipe records across restarts — never full stacks.
 */
public final class CompressionRecipePersistence {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * The token keeps the element type at runtime, so Gson rebuilds a LinkedHashSet of records
     * instead of generic maps; writing with the same type keeps both directions in the same shape.
     */
    private static final Type SET_TYPE = new TypeToken<LinkedHashSet<CompressionRecipeRecord>>() {}.getType();

    private final ValtelioPlugin plugin;
    private final Path file;
    private final Set<CompressionRecipeRecord> records = new LinkedHashSet<>();

    public CompressionRecipePersistence(ValtelioPlugin plugin) {
        this.plugin = plugin;
        this.file = plugin.getDataFolder().toPath().resolve("crafter-recipes.json");
    }

    public synchronized Set<CompressionRecipeRecord> load() {
        // Clearing first means a failed or empty read leaves no records from an earlier load
        // behind.
        records.clear();
        if (!Files.isRegularFile(file)) {
            return Set.copyOf(records);
        }
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            Set<CompressionRecipeRecord> loaded = GSON.fromJson(reader, SET_TYPE);
            // Gson yields null for an empty file, which simply leaves the set empty.
            if (loaded != null) {
                records.addAll(loaded);
            }
        } catch (IOException | RuntimeException ex) {
            plugin.getLogger().log(Level.WARNING, "Could not read " + file.getFileName() + ", starting empty.", ex);
        }
        return Set.copyOf(records);
    }

    public synchronized boolean remember(CompressionRecipeRecord record) {
        // Records compare by their four components, so adding an equal record returns false and
        // leaves the file untouched.
        if (!records.add(record)) {
            return false;
        }
        flush();
        return true;
    }

    public synchronized void forget(CompressionRecipeRecord record) {
        if (records.remove(record)) {
            flush();
        }
    }

    public synchronized void clear() {
        records.clear();
        flush();
    }

    public synchronized Set<CompressionRecipeRecord> snapshot() {
        return Set.copyOf(records);
    }

    /**
     * Called only from synchronized methods. A write failure is only logged, so the in-memory set
     * may run ahead of the file until a later flush succeeds.
     */
    private void flush() {
        try {
            Files.createDirectories(file.getParent());
            try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                GSON.toJson(records, SET_TYPE, writer);
            }
        } catch (IOException ex) {
            plugin.getLogger().log(Level.WARNING, "Could not save " + file.getFileName(), ex);
        }
    }
}
