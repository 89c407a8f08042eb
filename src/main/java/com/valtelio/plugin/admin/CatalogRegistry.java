/*
 * Keeps a map from lowercased catalog id to serialized one-unit ItemStack bytes, persisted as a
 * JSON object whose values are Base64 strings. load clears the map and reads the legacy file, then
 * the primary file, so primary entries overwrite legacy ones that share a key. save writes only
 * the primary file, so entries loaded from the legacy file move into it on the next save. register
 * captures a sample, stores it and saves at once. sample, displayLabel and searchExtras decode
 * stored bytes when asked, and CatalogItemId.baseMaterialId calls back into sample to map custom
 * ids to base materials.
 */
package com.valtelio.plugin.admin;

import com.valtelio.plugin.ValtelioPlugin;
import com.valtelio.plugin.craft.CompressedItemService;
import com.valtelio.plugin.craft.ItemPrototypeCodec;
import com.valtelio.plugin.craft.ItemTypeId;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.valrerex.bukkit.item.ItemStampLore;
import com.valrerex.bukkit.item.OperationalItemPdc;
import com.valrerex.bukkit.text.ItemDisplayNames;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Persists ItemStack samples for catalog entries so the admin UI can render the real item
 * instead of a material placeholder.
 */
public final class CatalogRegistry {

    private static final Gson GSON = new GsonBuilder().create();
    private static final Type FILE_TYPE = new TypeToken<Map<String, String>>() {
    }.getType();

    private final ValtelioPlugin plugin;
    private final Path primaryFile;
    private final Path legacyFile;
    /**
     * Keys always pass through normalize, so they are lowercase; one decoded entry may sit under
     * both its JSON key and the id its sample resolves to.
     */
    private final Map<String, byte[]> entries = new ConcurrentHashMap<>();

    public CatalogRegistry(ValtelioPlugin plugin) {
        this.plugin = plugin;
        this.primaryFile = plugin.getDataFolder().toPath().resolve("catalog-items.json");
        this.legacyFile = plugin.getDataFolder().toPath().resolve("catalog-samples.json");
    }

    public void load() {
        // Clearing first makes load a full reload rather than a merge with earlier state.
        entries.clear();
        loadFile(legacyFile);
        loadFile(primaryFile);
    }

    private void loadFile(Path file) {
        // A missing file is not an error; nothing is added from that source.
        if (!Files.isRegularFile(file)) {
            return;
        }
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            Map<String, String> encoded = GSON.fromJson(reader, FILE_TYPE);
            // Gson returns null for an empty file, and calling entrySet on that would throw.
            if (encoded == null) {
                return;
            }
            for (var entry : encoded.entrySet()) {
                if (entry.getValue() == null || entry.getValue().isBlank()) {
                    continue;
                }
                // The per-entry try means one bad Base64 string or undecodable item skips only
                // that entry, not the rest of the file.
                try {
                    byte[] raw = Base64.getDecoder().decode(entry.getValue());
                    ItemStack sample = ItemPrototypeCodec.decode(raw);
                    // Entries that decode to null or to air are dropped rather than stored.
                    if (sample != null && !sample.getType().isAir()) {
                        String jsonKey = normalize(entry.getKey());
                        // Each key gets its own cloned array, so the two keys never share one byte
                        // array.
                        entries.put(jsonKey, raw.clone());
                        // If the stored key differs from the id the sample resolves to now, the
                        // same bytes are stored under both keys, so a lookup by either id finds
                        // the sample.
                        String resolvedId = ItemTypeId.resolvePlain(sample, plugin);
                        if (resolvedId != null) {
                            String canonicalId = normalize(resolvedId);
                            if (!canonicalId.equals(jsonKey)) {
                                entries.put(canonicalId, raw.clone());
                            }
                        }
                    }
                } catch (RuntimeException ex) {
                    plugin.getLogger().warning("Skipping corrupt catalog entry in " + file.getFileName() + ": " + ex.getMessage());
                }
            }
        } catch (IOException | IllegalArgumentException | JsonParseException ex) {
            // A file that can't be read or parsed as a string map is skipped whole, keeping
            // whatever was loaded before it.
            plugin.getLogger().warning("Could not load " + file.getFileName() + ": " + ex.getMessage());
        }
    }

    /**
     * Rewrites the whole primary file from the in-memory map; failures are logged and swallowed,
     * so callers such as register cannot tell that persistence failed.
     */
    public void save() {
        try {
            Files.createDirectories(primaryFile.getParent());
            Map<String, String> encoded = new HashMap<>();
            for (var entry : entries.entrySet()) {
                // Empty arrays are left out; loadFile would ignore blank values anyway.
                if (entry.getValue() == null || entry.getValue().length == 0) {
                    continue;
                }
                encoded.put(entry.getKey(), Base64.getEncoder().encodeToString(entry.getValue()));
            }
            try (Writer writer = Files.newBufferedWriter(primaryFile, StandardCharsets.UTF_8)) {
                GSON.toJson(encoded, FILE_TYPE, writer);
            }
        } catch (IOException ex) {
            plugin.getLogger().warning("Could not save catalog-items.json: " + ex.getMessage());
        }
    }

    /** Capture a one-unit sample under the stack's catalog id, overwriting any earlier one. */
    public String register(ItemStack stack, CompressedItemService compressedItems) {
        // The id comes from CatalogItemId.resolve, so a compressed stack is filed under its inner
        // prototype's id; a null or air stack gives null and stores nothing.
        String id = CatalogItemId.resolve(stack, compressedItems);
        if (id == null) {
            return null;
        }
        // The map key is lowercased, but the returned id keeps resolve's casing. Every
        // registration rewrites the whole file.
        entries.put(normalize(id), captureDisplaySample(stack, plugin));
        save();
        return id;
    }

    public Set<String> entryIds() {
        // A snapshot copy, so callers can iterate while entries change.
        return Set.copyOf(entries.keySet());
    }

    public boolean hasEntry(String catalogId) {
        return entries.containsKey(normalize(catalogId));
    }

    public ItemStack sample(String catalogId) {
        // The id is lowercased before lookup, so callers may pass any casing; missing or empty
        // bytes give null.
        byte[] bytes = entries.get(normalize(catalogId));
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        return ItemPrototypeCodec.decode(bytes);
    }

    /** Human label for any catalog id, including custom entries with sample metadata. */
    public String displayLabel(String catalogId) {
        // A custom id with a sample shows the sample's visible name unless ItemDisplayNames judges
        // that name generic for its base material label. Otherwise it falls back to the base
        // material name plus " (custom)". Non-custom ids use the material display name.
        if (CatalogItemId.isCustomId(catalogId)) {
            ItemStack sample = sample(catalogId);
            if (sample != null) {
                String materialLabel = CompressedItemService.displayName(
                        CatalogItemId.baseMaterialId(catalogId, this));
                String visible = ItemDisplayNames.visibleName(
                        sample,
                        mat -> CompressedItemService.displayName(CompressedItemService.materialToBlockId(mat)));
                if (!visible.isBlank() && !ItemDisplayNames.isGenericMaterialName(materialLabel, visible)) {
                    return visible;
                }
            }
            // This is also reached when there is no sample; baseMaterialId then returns the custom
            // id unchanged, so the label is that id's display name plus " (custom)".
            String base = CatalogItemId.baseMaterialId(catalogId, this);
            return CompressedItemService.displayName(base) + " (custom)";
        }
        return CompressedItemService.displayName(catalogId);
    }

    /** Extra search tokens from a stored sample (display label, material name, item model). */
    public String searchExtras(String catalogId) {
        // Unregistered ids add nothing, so callers can append the result without checking first.
        if (!hasEntry(catalogId)) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        // Each token starts with a space, so the result can be appended directly after other
        // search text.
        builder.append(' ').append(displayLabel(catalogId));
        ItemStack sample = sample(catalogId);
        if (sample != null) {
            builder.append(' ').append(sample.getType().name());
            if (sample.hasItemMeta()) {
                ItemMeta meta = sample.getItemMeta();
                if (meta.hasItemModel()) {
                    builder.append(' ').append(meta.getItemModel());
                }
            }
        }
        return builder.toString();
    }

    /**
     * Locale.ROOT keeps keys independent of the server's default locale.
     */
    private static String normalize(String catalogId) {
        return catalogId.toLowerCase(Locale.ROOT);
    }

    /** Capture stack bytes for admin UI display — strips plugin stamp lore and operational PDC. */
    static byte[] captureDisplaySample(ItemStack stack, ValtelioPlugin plugin) {
        // Works on a clone, so the caller's stack keeps its amount, lore and data. The stored
        // sample is forced to amount 1, with plugin stamp lore and operational PDC removed.
        ItemStack copy = stack.clone();
        copy.setAmount(1);
        ItemStampLore.clearPluginStampLore(copy);
        OperationalItemPdc.clearOperationalPdcForIdentityPrep(copy, ItemTypeId.catalogSpec(plugin).resolvePolicy());
        return copy.serializeAsBytes();
    }
}
