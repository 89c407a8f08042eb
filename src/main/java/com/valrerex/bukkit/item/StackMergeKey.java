/*
 * Builds an amount-independent fingerprint for merge decisions. The stack is cloned, set to amount
 * 1, normalized unless it requires component-safe edits, then turned into bytes using the market
 * catalog identity spec. Two keys match only when both the component-safe flag and the fingerprint
 * bytes agree. equals and hashCode use the same two fields, so keys work as map keys. matchesStack
 * first tries isSimilar against the kept canonical clone and only then computes the other stack's
 * key through StackMergeKeyCache.
 */
package com.valrerex.bukkit.item;

import com.valrerex.bukkit.item.identity.CatalogIdentitySpec;
import com.valrerex.bukkit.item.market.CustomMarketCatalogContributions;

import java.util.Arrays;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

/**
 * Amount-independent merge fingerprint for gameplay inventory mutations.
 * <p>
 * Stacks that require component-safe edits are fingerprinted as-is; others are normalized first.
 */
public final class StackMergeKey {

    /**
     * Shared key for air or non-positive amounts; its empty fingerprint and false flag make any
     * two such stacks match each other.
     */
    private static final byte[] AIR_FINGERPRINT = new byte[0];
    private static final StackMergeKey AIR = new StackMergeKey(new ItemStack(Material.AIR), false, AIR_FINGERPRINT);

    private final ItemStack canonical;
    private final boolean componentIdentity;
    private final byte[] equalityFingerprint;

    private StackMergeKey(
            @NotNull final ItemStack canonical, final boolean componentIdentity, @NotNull final byte[] equalityFingerprint) {
        this.canonical = canonical;
        this.componentIdentity = componentIdentity;
        this.equalityFingerprint = equalityFingerprint;
    }

    @NotNull
    public static StackMergeKey of(@NotNull final ItemStack stack) {
        if (stack.getType().isAir() || stack.getAmount() <= 0) {
            return AIR;
        }
        // Cloning leaves the caller's stack untouched, and amount 1 makes a stack of 5 and a stack
        // of 64 fingerprint the same.
        ItemStack base = stack.clone();
        base.setAmount(1);
        // The flag is decided on the clone before normalization and is stored, so a normalized key
        // never matches a component-safe one.
        boolean componentIdentity = ItemStampIdentityPolicy.requiresComponentSafeEdits(base);
        if (!componentIdentity) {
            normalizeForStacking(base);
        }
        CatalogIdentitySpec stackingSpec = CustomMarketCatalogContributions.catalogIdentitySpec();
        byte[] fingerprint = ItemIdentityNormalizer.fingerprintBytes(base, stackingSpec);
        return new StackMergeKey(base, componentIdentity, fingerprint);
    }

    public boolean matches(@NotNull final StackMergeKey other) {
        if (componentIdentity != other.componentIdentity) {
            return false;
        }
        return Arrays.equals(this.equalityFingerprint, other.equalityFingerprint);
    }

    /** Full-stack guard: identical canonical item, or same cached fingerprint. */
    public boolean matchesStack(@NotNull final ItemStack stack) {
        if (stack.getType() == canonical.getType() && canonical.isSimilar(stack)) {
            return true;
        }
        return matches(StackMergeKeyCache.of(stack));
    }

    @Override
    public boolean equals(final Object other) {
        return other instanceof StackMergeKey mergeKey && matches(mergeKey);
    }

    @Override
    public int hashCode() {
        return Objects.hash(componentIdentity, Arrays.hashCode(equalityFingerprint));
    }

    private static void normalizeForStacking(@NotNull final ItemStack stack) {
        ItemIdentityNormalizer.prepare(stack, CustomMarketCatalogContributions.catalogIdentitySpec());
    }
}
