package com.valtelio.plugin.admin;

import com.valtelio.plugin.ValtelioPlugin;
import com.valtelio.plugin.craft.CompressedItemService;
import com.valtelio.plugin.craft.CompressedStack;
import com.valtelio.plugin.craft.CraftOperation;
import com.valtelio.plugin.craft.ItemPrototypeCodec;
import com.valtelio.plugin.craft.ItemTypeId;
import com.valtelio.plugin.policy.PolicyDocument;
import com.valrerex.bukkit.item.identity.CatalogItemIds;

import java.util.Optional;

import org.bukkit.inventory.ItemStack;

/**
 * Single source of truth for identifying items in the admin catalog.
 *
 * <p>Every code path that registers, looks up, or matches an item in the admin UI must go
 * through {@link #resolve(ItemStack, CompressedItemService)} or {@link #canonicalize(String,
 * CatalogRegistry, ValtelioPlugin)}.</p>
 *
 * <p>Vanilla materials return {@code minecraft:diamond_sword}-style ids. Custom items return
 * {@code valtelio:item/...} keys.</p>
 */
public final class CatalogItemId {

    public static final String CUSTOM_PREFIX = "valtelio:item/";

    private CatalogItemId() {
    }

    /** Stable catalog id for any registered ItemStack (vanilla or custom). */
    public static String resolve(ItemStack stack, CompressedItemService compressedItems) {
        // Null or air stacks have no catalog id, so callers get null rather than an empty string.
        if (stack == null || stack.getType().isAir()) {
            return null;
        }
        // A compressed stack is identified by the item it wraps, so the compressed and plain forms
        // share one catalog entry.
        Optional<CompressedStack> parsed = compressedItems.parse(stack);
        if (parsed.isPresent()) {
            CompressedStack compressed = parsed.get();
            byte[] prototype = compressed.prototype();
            // An empty prototype, or one that decodes to null or air, falls back to the compressed
            // stack's block id.
            if (prototype != null && prototype.length > 0) {
                ItemStack inner = ItemPrototypeCodec.decode(prototype);
                if (inner != null && !inner.getType().isAir()) {
                    return resolvePlain(inner, compressedItems);
                }
            }
            return PolicyDocument.normalizeBlockId(compressed.blockId());
        }
        return resolvePlain(stack, compressedItems);
    }

    /** Resolve a non-compressed stack id. */
    public static String resolvePlain(ItemStack stack, CompressedItemService compressedItems) {
        return ItemTypeId.resolvePlain(stack, compressedItems.plugin());
    }

    public static boolean isCustomId(String catalogId) {
        return CatalogItemIds.isFingerprinted(catalogId, CUSTOM_PREFIX);
    }

    /**
     * Map stored ids to a stable index key. Non-custom ids are normalized; custom ids resolve
     * through their stored sample and are kept as-is when no sample or resolved id exists.
     */
    public static String canonicalize(String catalogId, CatalogRegistry registry, ValtelioPlugin plugin) {
        // Null and blank ids are returned unchanged, not normalized.
        if (catalogId == null || catalogId.isBlank()) {
            return catalogId;
        }
        // Non-custom ids need no registry lookup, only normalizing.
        if (!isCustomId(catalogId)) {
            return PolicyDocument.normalizeBlockId(catalogId);
        }
        // A custom id without a usable sample, or whose sample resolves to a blank id, stays as
        // the custom id itself.
        ItemStack sample = registry.sample(catalogId);
        if (sample != null && !sample.getType().isAir()) {
            String resolved = ItemTypeId.resolvePlain(sample, plugin);
            if (resolved != null && !resolved.isBlank()) {
                return PolicyDocument.normalizeBlockId(resolved);
            }
            return catalogId;
        }
        return catalogId;
    }

    /** Base vanilla material id for preset matching (custom → resolve from sample). */
    public static String baseMaterialId(String catalogId, CatalogRegistry registry) {
        if (!isCustomId(catalogId)) {
            return PolicyDocument.normalizeBlockId(catalogId);
        }
        ItemStack sample = registry.sample(catalogId);
        if (sample != null && !sample.getType().isAir()) {
            // Uses only the sample's Material, so any custom identity is dropped and a custom item
            // maps to its vanilla base.
            return PolicyDocument.normalizeBlockId(CompressedItemService.materialToBlockId(sample.getType()));
        }
        // With no usable sample, the custom id is returned as its own base.
        return catalogId;
    }

    /** Policy map key for crafting operations (prototype id for custom stacks). */
    public static String policyKey(CraftOperation operation, CompressedItemService compressedItems) {
        return ItemTypeId.resolvePolicyKey(operation.blockId(), operation.prototype(), compressedItems.plugin());
    }
}
