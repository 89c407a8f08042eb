/*
 * Decides the catalog ID for an item stack. Air has none, and stacks that fingerprint like a plain
 * stack of their material or show no distinct identity keep the vanilla material key. Other stacks
 * take, in order, a structured persistent-data ID, a plugin item-model ID, or a prefix plus a
 * short hash of a normalized single-item copy. Each public entry has an overload that uses
 * CatalogIdentitySpec.DEFAULT, and the spec supplies the prefix, the policy and the normalization
 * rules. Normalization and fingerprint bytes come from ItemIdentityNormalizer, while analysis is
 * handed to CatalogIdentityAnalyzer.
 */
package com.valrerex.bukkit.item.identity;

import com.valrerex.bukkit.item.CatalogCustomDataGate;
import com.valrerex.bukkit.item.ItemIdentityNormalizer;
import com.valrerex.bukkit.item.ItemStampIdentityPolicy;
import com.valrerex.bukkit.item.VanillaItemComponentGate;
import com.valrerex.bukkit.item.identity.policy.StructuredPdcCatalogIds;

import io.papermc.paper.datacomponent.DataComponentTypes;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HexFormat;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Resolves catalog IDs for item stacks.
 */
public final class CatalogIdentity {

    private CatalogIdentity() {
    }

    /**
     * True when the stack resolves to a non-vanilla catalog ID.
     */
    public static boolean isCustom(@NotNull ItemStack stack) {
        return isCustom(stack, CatalogIdentitySpec.DEFAULT);
    }

    public static boolean isCustom(@NotNull ItemStack stack, @NotNull CatalogIdentitySpec spec) {
        // Air resolves to null and so is never custom.
        String id = resolve(stack, spec);
        return id != null && isCustomCatalogId(id, spec);
    }

    /**
     * Catalog ID outside the vanilla material namespace for the given spec.
     */
    public static boolean isCustomCatalogId(@Nullable String catalogId) {
        return isCustomCatalogId(catalogId, CatalogIdentitySpec.DEFAULT);
    }

    public static boolean isCustomCatalogId(@Nullable String catalogId, @NotNull CatalogIdentitySpec spec) {
        return CatalogItemIds.isNonVanillaCatalogId(catalogId, spec);
    }

    /**
     * True when a normalized copy still carries distinct identity (item_model, custom data,
     * custom model data, or policy signals).
     */
    public static boolean hasDistinctIdentity(@NotNull ItemStack stack) {
        return hasDistinctIdentity(stack, CatalogIdentitySpec.DEFAULT);
    }

    /**
     * Returns true at the first signal found, in this order: non-default item model,
     * non-operational custom data under the spec's policy, custom model data, then policy signals;
     * air is never distinct.
     */
    public static boolean hasDistinctIdentity(@NotNull ItemStack stack, @NotNull CatalogIdentitySpec spec) {
        if (stack.getType().isAir()) {
            return false;
        }
        // Works on a single-item clone normalized under spec.withoutWearStrip() rather than spec,
        // so the caller's stack and its count are left as they are.
        ItemStack probe = stack.clone();
        probe.setAmount(1);
        ItemIdentityNormalizer.prepare(probe, spec.withoutWearStrip());
        if (VanillaItemComponentGate.hasNonVanillaItemModel(probe)) {
            return true;
        }
        if (CatalogCustomDataGate.hasNonOperationalCustomData(probe, spec.resolvePolicy())) {
            return true;
        }
        ItemMeta meta = probe.getItemMeta();
        if (meta != null && meta.hasCustomModelData()) {
            return true;
        }
        // Policy signals are read from the original stack, not the normalized probe.
        return CatalogIdentityAnalyzer.hasPolicyDistinctIdentitySignals(stack, spec);
    }

    /**
     * Catalog ID of the stack, or null for air.
     */
    @Nullable
    public static String resolve(@NotNull ItemStack stack) {
        return resolve(stack, CatalogIdentitySpec.DEFAULT);
    }

    @Nullable
    public static String resolve(@NotNull ItemStack stack, @NotNull CatalogIdentitySpec spec) {
        if (stack.getType().isAir()) {
            return null;
        }
        // The material key is computed up front because several branches of resolveCatalogId fall
        // back to it.
        String vanillaId = CatalogItemIds.vanillaMaterialKey(stack.getType());

        return resolveCatalogId(stack, stack.getType(), spec.fingerprintPrefix(), vanillaId, spec);
    }

    /**
     * @param customIdPrefix catalog prefix for decorated items; when blank, decorated vanilla
     *                       stacks fall back to {@code vanillaBlockId}.
     */
    @NotNull
    public static String resolveCatalogId(
            @NotNull ItemStack stack,
            @NotNull Material material,
            @NotNull String customIdPrefix,
            @NotNull String vanillaBlockId,
            @NotNull CatalogIdentitySpec spec
    ) {
        // Order matters: a vanilla fingerprint match or a lack of distinct identity returns the
        // material key before any custom source is consulted, and a structured persistent-data ID
        // outranks the item-model ID.
        if (matchesVanillaMaterial(stack, material, spec)) {
            return vanillaBlockId;
        }
        if (!hasDistinctIdentity(stack, spec)) {
            return vanillaBlockId;
        }
        String structured = StructuredPdcCatalogIds.resolve(stack, spec.resolvePolicy());
        if (structured != null && !structured.isBlank()) {
            return structured;
        }
        String itemModel = CatalogComponentIds.itemModelCatalogId(stack);
        if (itemModel != null && !itemModel.isBlank()) {
            return itemModel;
        }
        // With a blank prefix, a decorated stack that has no structured or model ID keeps the
        // vanilla key instead of getting a hash.
        if (customIdPrefix.isBlank()) {
            return vanillaBlockId;
        }
        // Hashes a normalized single-item copy, so the result is the prefix followed by 16 hex
        // characters.
        ItemStack probe = stack.clone();
        probe.setAmount(1);
        ItemIdentityNormalizer.prepare(probe, spec);
        return customIdPrefix + fingerprint(probe, spec);
    }

    /**
     * Delegates to ItemIdentityNormalizer and acts on the given stack itself; preparedCopy is the
     * variant that works on a single-item clone.
     */
    public static void prepare(@NotNull ItemStack stack, @NotNull CatalogIdentitySpec spec) {
        ItemIdentityNormalizer.prepare(stack, spec);
    }

    @NotNull
    public static ItemStack preparedCopy(@NotNull ItemStack stack, @NotNull CatalogIdentitySpec spec) {
        ItemStack copy = stack.clone();
        copy.setAmount(1);
        prepare(copy, spec);
        return copy;
    }

    public static byte @NotNull [] fingerprintBytes(@NotNull ItemStack stack) {
        return fingerprintBytes(stack, CatalogIdentitySpec.DEFAULT);
    }

    public static byte @NotNull [] fingerprintBytes(@NotNull ItemStack stack, @NotNull CatalogIdentitySpec spec) {
        return ItemIdentityNormalizer.fingerprintBytes(stack, spec);
    }

    /** Serialized bytes of a single-item copy prepared with the prototype spec. */
    public static byte @NotNull [] prototypeFingerprintBytes(
            @NotNull ItemStack stack,
            @NotNull CatalogIdentitySpec prototypeSpec
    ) {
        // Amount is forced to 1 before serializing, so stacks that differ only in count give
        // identical bytes.
        ItemStack copy = stack.clone();
        copy.setAmount(1);
        prepare(copy, prototypeSpec);
        return copy.serializeAsBytes();
    }

    @NotNull
    public static String fingerprint(@NotNull ItemStack identity) {
        return fingerprint(identity, CatalogIdentitySpec.DEFAULT);
    }

    @NotNull
    public static String fingerprint(@NotNull ItemStack identity, @NotNull CatalogIdentitySpec spec) {
        // Keeps the first 8 bytes of the SHA-256 digest, which gives 16 hex characters; the
        // fallback hex-encodes at most the first 8 raw bytes, so 3 input bytes give only 6
        // characters.
        byte[] bytes = fingerprintBytes(identity, spec);
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            return HexFormat.of().formatHex(digest.digest(bytes), 0, 8);
        } catch (NoSuchAlgorithmException ex) {
            return HexFormat.of().formatHex(Arrays.copyOf(bytes, Math.min(bytes.length, 8)));
        }
    }

    /**
     * True when the stack has the given material and fingerprints the same as a plain stack of it.
     */
    public static boolean matchesVanillaMaterial(
            @NotNull ItemStack normalizedIdentity,
            @NotNull Material material,
            @NotNull CatalogIdentitySpec spec) {
        // A different material fails at once; otherwise the stack's fingerprint bytes must equal
        // those of a fresh one-item stack of that material under the same spec.
        if (normalizedIdentity.getType() != material) {
            return false;
        }
        ItemStack vanilla = new ItemStack(material, 1);
        return Arrays.equals(
                fingerprintBytes(normalizedIdentity, spec),
                fingerprintBytes(vanilla, spec)
        );
    }

    public static boolean matchesVanillaMaterial(
            @NotNull ItemStack normalizedIdentity,
            @NotNull Material material) {
        return matchesVanillaMaterial(normalizedIdentity, material, CatalogIdentitySpec.DEFAULT);
    }

    /**
     * Resets damage to zero unless the stack requires component-safe edits.
     */
    public static void stripWearForIdentity(@NotNull ItemStack stack) {
        if (stack.getType().isAir()) {
            return;
        }
        // Stacks that need component-safe edits are left untouched; others get the damage
        // component, when present, and any Damageable meta damage set to 0.
        if (ItemStampIdentityPolicy.requiresComponentSafeEdits(stack)) {
            return;
        }
        if (stack.hasData(DataComponentTypes.DAMAGE)) {
            stack.setData(DataComponentTypes.DAMAGE, 0);
        }
        stack.editMeta(meta -> {
            if (meta instanceof Damageable damageable) {
                damageable.setDamage(0);
            }
        });
    }

    public static boolean usesComponentSafeStampEdits(@NotNull ItemStack stack) {
        return ItemStampIdentityPolicy.requiresComponentSafeEdits(stack);
    }

    /**
     * Snapshot of vanilla material, catalog ID, and identity signals for the stack.
     */
    @NotNull
    public static CatalogIdentityAnalysis analyze(@NotNull ItemStack stack) {
        return analyze(stack, CatalogIdentitySpec.DEFAULT);
    }

    @NotNull
    public static CatalogIdentityAnalysis analyze(@NotNull ItemStack stack, @NotNull CatalogIdentitySpec spec) {
        return CatalogIdentityAnalyzer.analyze(stack, spec);
    }
}
