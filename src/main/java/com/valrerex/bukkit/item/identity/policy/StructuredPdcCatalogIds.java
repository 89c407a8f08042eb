/*
 * Derives a catalog id for an item from the structured persistent-data rules in a policy. For each
 * rule it reads the marker keys present on the item that hold non-blank string values, then builds
 * an id from the namespace and those key/value pairs. It keeps the id of the rule with the most
 * present markers.
 */
package com.valrerex.bukkit.item.identity.policy;

import com.valrerex.bukkit.item.ProtectedThirdPartyItems;
import com.valrerex.bukkit.item.SafePersistentData;

import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds catalog ids for structured plugin PDC items from their marker keys.
 */
public final class StructuredPdcCatalogIds {

    private StructuredPdcCatalogIds() {
    }

    @Nullable
    public static String resolve(
            @NotNull ItemStack stack,
            @NotNull IdentityPolicy policy
    ) {
        // Air and stacks without meta carry no persistent data, so they resolve to null.
        if (stack.getType().isAir() || !stack.hasItemMeta()) {
            return null;
        }
        String best = null;
        int bestScore = 0;
        for (StructuredPdcRule rule : policy.structuredPdcRules()) {
            Optional<String> catalogId = resolveRule(stack, rule);
            if (catalogId.isEmpty()) {
                continue;
            }
            int score = markerScore(stack, rule);
            // The strict comparison keeps the earlier rule on a tie. If rule A matches one marker
            // and rule B matches two, B's id wins.
            if (score > bestScore) {
                bestScore = score;
                best = catalogId.get();
            }
        }
        return best;
    }

    @NotNull
    public static String buildCatalogId(@NotNull String namespace, @NotNull TreeMap<String, String> markers) {
        String ns = namespace.toLowerCase(Locale.ROOT);
        // A single marker yields the same shape as the loop, for example 'shop:tier/gold_bar'.
        if (markers.size() == 1) {
            var entry = markers.firstEntry();
            return ns + ":" + entry.getKey() + "/" + sanitizeSegment(entry.getValue());
        }
        StringBuilder builder = new StringBuilder(ns).append(':');
        boolean first = true;
        for (var entry : markers.entrySet()) {
            if (!first) {
                builder.append('/');
            }
            builder.append(entry.getKey()).append('/').append(sanitizeSegment(entry.getValue()));
            first = false;
        }
        return builder.toString();
    }

    private static Optional<String> resolveRule(
            @NotNull ItemStack stack,
            @NotNull StructuredPdcRule rule
    ) {
        TreeMap<String, String> markers = readPresentMarkers(stack, rule);
        if (markers.isEmpty()) {
            return Optional.empty();
        }
        return Optional.of(buildCatalogId(rule.namespace(), markers));
    }

    private static int markerScore(@NotNull ItemStack stack, @NotNull StructuredPdcRule rule) {
        // Reads the markers again, so the score equals the number of entries in the map that
        // resolveRule built the id from.
        return readPresentMarkers(stack, rule).size();
    }

    @NotNull
    private static TreeMap<String, String> readPresentMarkers(
            @NotNull ItemStack stack,
            @NotNull StructuredPdcRule rule
    ) {
        // Keyed by lowercased marker key, so marker keys that differ only in case collapse into
        // one entry.
        TreeMap<String, String> present = new TreeMap<>();
        if (!stack.hasItemMeta()) {
            return present;
        }
        ItemMeta meta = stack.getItemMeta();
        if (meta == null) {
            return present;
        }
        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        String namespace = rule.namespace().toLowerCase(Locale.ROOT);
        for (String markerKey : rule.markerKeys()) {
            String normalizedKey = markerKey.toLowerCase(Locale.ROOT);
            // Presence is checked case-insensitively against the container's actual keys before
            // the value is read by the lowercased key.
            if (!hasMarkerKey(pdc, namespace, normalizedKey)) {
                continue;
            }
            Optional<String> value = ProtectedThirdPartyItems.pdcString(stack, namespace, normalizedKey);
            // Absent or blank values are skipped, so they add nothing to the id or the score.
            if (value.isPresent() && !value.get().isBlank()) {
                present.put(normalizedKey, value.get().trim());
            }
        }
        return present;
    }

    private static boolean hasMarkerKey(
            @NotNull PersistentDataContainer pdc,
            @NotNull String namespace,
            @NotNull String markerKey
    ) {
        // A linear scan that compares both parts of each key after lowercasing.
        for (NamespacedKey key : SafePersistentData.keys(pdc)) {
            if (namespace.equals(key.getNamespace().toLowerCase(Locale.ROOT))
                    && markerKey.equals(key.getKey().toLowerCase(Locale.ROOT))) {
                return true;
            }
        }
        return false;
    }

    @NotNull
    private static String sanitizeSegment(@NotNull String raw) {
        return raw.trim().toLowerCase(Locale.ROOT).replace(' ', '_');
    }
}
