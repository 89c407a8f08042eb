/*
 * Pure string rules for catalog ids. A plain key is namespace:path with no slash, and a slash
 * marks a fingerprint. Fingerprint detection uses the spec's prefix, compared case-insensitively.
 * isNonVanillaCatalogId combines the other checks in order: prefix, then slash, then non-minecraft
 * namespace.
 */
package com.valrerex.bukkit.item.identity;

import java.util.Locale;

import org.bukkit.Material;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Shared catalog id rules for fingerprints and vanilla material keys.
 */
public final class CatalogItemIds {

    private CatalogItemIds() {
    }

    /** Vanilla registry key, e.g. {@code minecraft:wheat}. */
    @NotNull
    public static String vanillaMaterialKey(@NotNull Material material) {
        return material.getKey().toString();
    }

    public static boolean isFingerprinted(@Nullable String catalogId, @NotNull CatalogIdentitySpec spec) {
        return isFingerprinted(catalogId, spec.fingerprintPrefix());
    }

    public static boolean isFingerprinted(@Nullable String catalogId, @NotNull String fingerprintPrefix) {
        // A blank prefix always yields false, so an empty prefix cannot match every id.
        if (catalogId == null || catalogId.isBlank() || fingerprintPrefix.isBlank()) {
            return false;
        }
        // Compares lower-cased in the root locale; for example, prefix FP/ matches fp/abc.
        return catalogId.toLowerCase(Locale.ROOT).startsWith(fingerprintPrefix.toLowerCase(Locale.ROOT));
    }

    /**
     * Namespaced {@code namespace:path} without a fingerprint slash.
     */
    public static boolean isVanillaMaterialKey(@Nullable String catalogId) {
        if (catalogId == null || catalogId.isBlank()) {
            return false;
        }
        int colon = catalogId.indexOf(':');
        // A colon must exist after the first character; :wheat and wheat are both rejected.
        if (colon <= 0) {
            return false;
        }
        return !catalogId.contains("/");
    }

    public static boolean looksLikeFingerprintId(@Nullable String catalogId) {
        return catalogId != null && !catalogId.isBlank() && catalogId.contains("/");
    }

    public static boolean isNamedPluginCatalogId(@Nullable String catalogId) {
        // Rejects slash ids first, so fingerprints never count as named plugin ids.
        if (catalogId == null || catalogId.isBlank() || catalogId.contains("/")) {
            return false;
        }
        int colon = catalogId.indexOf(':');
        // The path must also be non-empty: shop:ruby passes, shop: fails, and minecraft:wheat is
        // rejected below by its namespace.
        if (colon <= 0 || colon >= catalogId.length() - 1) {
            return false;
        }
        String namespace = catalogId.substring(0, colon).toLowerCase(Locale.ROOT);
        return !"minecraft".equals(namespace);
    }

    public static boolean isNonVanillaCatalogId(@Nullable String catalogId, @NotNull CatalogIdentitySpec spec) {
        if (catalogId == null || catalogId.isBlank()) {
            return false;
        }
        // The prefix check runs first, then any slash counts, then a non-minecraft namespace.
        if (isFingerprinted(catalogId, spec)) {
            return true;
        }
        if (looksLikeFingerprintId(catalogId)) {
            return true;
        }
        return isNamedPluginCatalogId(catalogId);
    }
}
