/*
 * Works out the catalog identity of an item stack through CatalogIdentity with Valtelio's prefix
 * and lore rules. It gives either a lowercased custom catalog id or a normalized vanilla block id.
 * It also gives fingerprint bytes, which are reused from the thread's ItemTypeResolveCache while
 * one is active. resolvePolicyKey prefers the custom id found in a prototype over the stored block
 * id.
 */
package com.valtelio.plugin.craft;

import com.valtelio.plugin.ValtelioPlugin;
import com.valtelio.plugin.admin.CatalogItemId;
import com.valtelio.plugin.policy.PolicyDocument;
import com.valrerex.bukkit.item.IdentityLoreRules;
import com.valrerex.bukkit.item.identity.CatalogIdentity;
import com.valrerex.bukkit.item.identity.CatalogIdentitySpec;

import java.util.Locale;

import org.bukkit.inventory.ItemStack;

/**
 * Catalog identity for a single item (metadata-insensitive materials use vanilla keys).
 *
 * <p>Backed by {@link CatalogIdentity} in fingerprint mode; fingerprints are cached per crafting
 * cycle by {@link ItemTypeResolveCache}.
 */
public final class ItemTypeId {

    /**
     * Passed as the fingerprint prefix in both specs, so custom ids resolved here start with this
     * text.
     */
    public static final String CUSTOM_PREFIX = "valtelio:item/";

    private ItemTypeId() {}

    /**
     * Despite the cache, this path always resolves from scratch; only identityBytes uses
     * ItemTypeResolveCache.
     */
    public static String resolvePlain(ItemStack stack, ValtelioPlugin plugin) {
        if (stack == null || stack.getType().isAir()) {
            return null;
        }
        return resolvePlainUncached(stack, plugin);
    }

    public static byte[] identityBytes(ItemStack stack, ValtelioPlugin plugin) {
        // With no cache begun on this thread, every call computes the fingerprint again; inside a
        // cycle, the same stack object is fingerprinted only once.
        ItemTypeResolveCache cache = ItemTypeResolveCache.active();
        if (cache == null) {
            return identityBytesUncached(stack, plugin);
        }
        return cache.fingerprint(stack, () -> identityBytesUncached(stack, plugin));
    }

    /** Catalog mode — the spec used to resolve item IDs. */
    public static CatalogIdentitySpec catalogSpec(ValtelioPlugin plugin) {
        return CatalogIdentitySpec.builder()
                .fingerprintPrefix(CUSTOM_PREFIX)
                .extraLoreRules(loreRules(plugin))
                .build();
    }

    /** Prototype capture — same as catalog plus a {@code valtelio:*} stamp sweep. */
    public static CatalogIdentitySpec prototypeSpec(ValtelioPlugin plugin) {
        // Also strips the whole valtelio namespace, so the plugin's own stamps never change a
        // captured prototype's identity.
        return CatalogIdentitySpec.builder()
                .fingerprintPrefix(CUSTOM_PREFIX)
                .extraLoreRules(loreRules(plugin))
                .stripNamespacesEntirely("valtelio")
                .build();
    }

    private static String resolvePlainUncached(ItemStack stack, ValtelioPlugin plugin) {
        CatalogIdentitySpec spec = catalogSpec(plugin);
        String resolved = CatalogIdentity.resolve(stack, spec);
        // A null or blank resolution means the stack has no identity, and the method returns null
        // instead of a vanilla id.
        if (resolved == null || resolved.isBlank()) {
            return null;
        }
        if (CatalogIdentity.isCustomCatalogId(resolved, spec)) {
            // Custom ids are lowercased, so ids that differ only in letter case resolve to the
            // same key.
            return normalize(resolved);
        }
        // Anything that is not a custom id falls back to the material's block id, normalized by
        // the policy document.
        return PolicyDocument.normalizeBlockId(CompressedItemService.materialToBlockId(stack.getType()));
    }

    private static byte[] identityBytesUncached(ItemStack stack, ValtelioPlugin plugin) {
        return CatalogIdentity.fingerprintBytes(stack, catalogSpec(plugin));
    }

    public static String resolvePolicyKey(String blockId, byte[] prototype, ValtelioPlugin plugin) {
        // The prototype is tried first. If it decodes to a non-air item with a custom catalog id,
        // that id is the policy key; in every other case the stored blockId is normalized instead.
        if (prototype != null && prototype.length > 0) {
            ItemStack stack = ItemPrototypeCodec.decode(prototype);
            if (stack != null && !stack.getType().isAir()) {
                String catalogId = resolvePlain(stack, plugin);
                if (CatalogIdentity.isCustomCatalogId(catalogId, catalogSpec(plugin))) {
                    return catalogId;
                }
            }
        }
        return PolicyDocument.normalizeBlockId(blockId);
    }

    public static boolean isCustom(String catalogId) {
        return CatalogItemId.isCustomId(catalogId);
    }

    /**
     * Lowercasing uses Locale.ROOT, so the result does not change with the server's default
     * locale.
     */
    static String normalize(String catalogId) {
        return catalogId.toLowerCase(Locale.ROOT);
    }

    private static IdentityLoreRules loreRules(ValtelioPlugin plugin) {
        // Returns null when the plugin has no lore-ignore settings, so the spec gets no extra lore
        // rules.
        return plugin.getIdentityLoreIgnore() == null ? null : plugin.getIdentityLoreIgnore().rules();
    }

}
