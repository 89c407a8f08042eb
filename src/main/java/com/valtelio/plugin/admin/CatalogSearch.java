package com.valtelio.plugin.admin;

import com.valtelio.plugin.ValtelioPlugin;
import com.valtelio.plugin.craft.CompressedItemService;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.bukkit.Material;

/** Shared fuzzy search rules for catalog block/item id fields. */
public final class CatalogSearch {

    private CatalogSearch() {
    }

    /** Build searchable text for a catalog id including registered custom sample metadata. */
    public static String baseTextFor(String catalogId) {
        if (CatalogItemId.isCustomId(catalogId)) {
            // Custom ids get their registry label only when the plugin instance exists; otherwise
            // only the raw id is searchable.
            ValtelioPlugin plugin = ValtelioPlugin.getInstance();
            if (plugin != null) {
                return catalogId + " " + plugin.getCatalogRegistry().displayLabel(catalogId);
            }
            return catalogId;
        }
        StringBuilder builder = new StringBuilder();
        builder.append(catalogId);
        builder.append(' ').append(CompressedItemService.displayName(catalogId));
        try {
            Material material = CompressedItemService.blockIdToMaterial(catalogId);
            builder.append(' ').append(material.name());
            builder.append(' ').append(material.getKey());
        } catch (IllegalArgumentException ignored) {
            // Unknown material key — the id and display name remain searchable.
        }
        return builder.toString();
    }

    /** Lowercase and strip separators so {@code tuff brick slab} matches {@code tuff_brick_slab}. */
    public static String normalize(String raw) {
        // Null or blank input becomes "". For example, "Minecraft:Tuff_Brick-Slab" becomes
        // "minecraft tuff brick slab".
        if (raw == null || raw.isBlank()) {
            return "";
        }
        String lower = raw.toLowerCase(Locale.ROOT);
        return lower.replace('_', ' ')
                .replace('-', ' ')
                .replace('/', ' ')
                .replace(':', ' ')
                .replaceAll("\\s+", " ")
                .trim();
    }

    public static List<String> tokens(String query) {
        String normalized = normalize(query);
        if (normalized.isEmpty()) {
            return List.of();
        }
        // Splitting on a single space is enough because normalize has already collapsed whitespace
        // runs.
        String[] parts = normalized.split(" ");
        List<String> tokens = new ArrayList<>(parts.length);
        for (String part : parts) {
            if (!part.isEmpty()) {
                tokens.add(part);
            }
        }
        return tokens;
    }

    /** True when every query token appears somewhere in the block's search text. */
    public static boolean matches(String query, String haystack) {
        List<String> queryTokens = tokens(query);
        // An empty or blank query matches everything.
        if (queryTokens.isEmpty()) {
            return true;
        }
        String normalizedHaystack = normalize(haystack);
        // Tokens match as substrings in any order, so "slab tuff" matches "tuff_brick_slab" and
        // "brick" matches "bricks".
        for (String token : queryTokens) {
            if (!normalizedHaystack.contains(token)) {
                return false;
            }
        }
        return true;
    }
}
