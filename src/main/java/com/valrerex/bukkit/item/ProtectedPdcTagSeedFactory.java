/*
 * Builds rule lists whose ids come from a caller prefix, with every entry enabled and sharing one
 * blockSell flag and worth-lore mode. Ids only turn underscores into hyphens and do no further
 * normalizing. Duplicate input keys therefore give duplicate ids, and the lists are returned
 * immutable.
 */
package com.valrerex.bukkit.item;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Factory helpers for building {@link ProtectedPdcTagEntry} lists with consistent IDs.
 */
public final class ProtectedPdcTagSeedFactory {

    private ProtectedPdcTagSeedFactory() {
    }

    /** Builds a namespace entry plus one {@link ProtectedPdcTagKind#PDC_TAG} entry per tag key. */
    public static @NotNull List<ProtectedPdcTagEntry> protectedNamespaceWithTags(
            @NotNull String idPrefix,
            @NotNull String namespace,
            @NotNull Collection<String> tagKeys,
            boolean blockSell,
            @NotNull ProtectedPdcWorthLoreMode worthLore) {
        final List<ProtectedPdcTagEntry> entries = new ArrayList<>();
        // The namespace entry is added first, so in matcher order it is tested before its
        // individual tags.
        entries.add(new ProtectedPdcTagEntry(
                idPrefix + "-namespace",
                ProtectedPdcTagKind.PROTECTED_NAMESPACE,
                namespace,
                true,
                blockSell,
                worthLore));
        for (String key : tagKeys) {
            // Example: prefix "shop" and key "item_id" give the id "shop-item-id" with the value
            // "ns:item_id" when the namespace is "ns".
            entries.add(new ProtectedPdcTagEntry(
                    idPrefix + "-" + key.replace('_', '-'),
                    ProtectedPdcTagKind.PDC_TAG,
                    namespace + ':' + key,
                    true,
                    blockSell,
                    worthLore));
        }
        return List.copyOf(entries);
    }

    /** Builds {@link ProtectedPdcTagKind#CUSTOM_DATA_ROOT} entries for custom data roots. */
    public static @NotNull List<ProtectedPdcTagEntry> customDataRoots(
            @NotNull String idPrefix,
            @NotNull Collection<String> rootKeys,
            boolean blockSell,
            @NotNull ProtectedPdcWorthLoreMode worthLore) {
        final List<ProtectedPdcTagEntry> entries = new ArrayList<>();
        for (String rootKey : rootKeys) {
            // Same underscore rule as the tag ids. The stored value keeps the original root key.
            final String slug = rootKey.replace('_', '-');
            entries.add(new ProtectedPdcTagEntry(
                    idPrefix + "-" + slug,
                    ProtectedPdcTagKind.CUSTOM_DATA_ROOT,
                    rootKey,
                    true,
                    blockSell,
                    worthLore));
        }
        return List.copyOf(entries);
    }
}
