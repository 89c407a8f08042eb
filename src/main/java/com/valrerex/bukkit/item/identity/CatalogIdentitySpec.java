/*
 * Immutable settings that control catalog identity: the fingerprint prefix, extra lore rules,
 * whether wear is stripped, namespaces to strip entirely, and an optional identity policy.
 * Instances come from the Builder or from DEFAULT, and withoutWearStrip derives a copy. When no
 * policy is set, resolvePolicy defers to IdentityEnvironment on every call, so a spec does not pin
 * a policy.
 */
package com.valrerex.bukkit.item.identity;

import com.valrerex.bukkit.item.IdentityLoreRules;
import com.valrerex.bukkit.item.identity.policy.IdentityEnvironment;
import com.valrerex.bukkit.item.identity.policy.IdentityPolicy;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Rules for canonical identity fingerprinting and catalog PDC.
 *
 * <p>Each host passes its own prefix, lore rules, and any namespaces to strip.
 * Use {@link #DEFAULT} for the built-in policy, or a {@link Builder} for custom rules.
 */
public final class CatalogIdentitySpec {

    /**
     * Built with an empty prefix, so CatalogItemIds.isFingerprinted returns false for any id under
     * DEFAULT. Its null policy tracks whatever the environment supplies.
     */
    public static final CatalogIdentitySpec DEFAULT = builder().build();

    private final String fingerprintPrefix;
    @Nullable
    private final IdentityLoreRules extraLoreRules;
    private final boolean stripWear;
    private final Set<String> stripNamespacesEntirely;
    @Nullable
    private final IdentityPolicy identityPolicy;

    private CatalogIdentitySpec(@NotNull String fingerprintPrefix,
                                @Nullable IdentityLoreRules extraLoreRules,
                                boolean stripWear,
                                @NotNull Set<String> stripNamespacesEntirely,
                                @Nullable IdentityPolicy identityPolicy) {
        this.fingerprintPrefix = fingerprintPrefix;
        this.extraLoreRules = extraLoreRules;
        this.stripWear = stripWear;
        // Snapshots the builder's mutable set into an immutable one, so later builder calls cannot
        // change an already-built spec.
        this.stripNamespacesEntirely = Set.copyOf(stripNamespacesEntirely);
        this.identityPolicy = identityPolicy;
    }

    @NotNull
    public String fingerprintPrefix() {
        return fingerprintPrefix;
    }

    @Nullable
    public IdentityLoreRules extraLoreRules() {
        return extraLoreRules;
    }

    public boolean stripWear() {
        return stripWear;
    }

    @NotNull
    public Set<String> stripNamespacesEntirely() {
        return stripNamespacesEntirely;
    }

    @NotNull
    public IdentityPolicy resolvePolicy() {
        // Not cached: with a null policy each call reads the current environment policy.
        return identityPolicy != null ? identityPolicy : IdentityEnvironment.get();
    }

    /** Same rules as {@code this} but without wear stripping. */
    @NotNull
    public CatalogIdentitySpec withoutWearStrip() {
        // Returns this same instance when wear stripping is already off; otherwise it copies every
        // other setting unchanged.
        if (!stripWear) {
            return this;
        }
        return new CatalogIdentitySpec(fingerprintPrefix, extraLoreRules, false, stripNamespacesEntirely, identityPolicy);
    }

    @NotNull
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Mutable and reusable. Namespace additions accumulate across calls and are never cleared, and
     * each build snapshots the current state.
     */
    public static final class Builder {
        /**
         * An empty or blank prefix turns fingerprint detection off rather than matching
         * everything.
         */
        private String fingerprintPrefix = "";
        @Nullable
        private IdentityLoreRules extraLoreRules;
        /**
         * Wear stripping is on unless it is turned off explicitly.
         */
        private boolean stripWear = true;
        private final Set<String> stripNamespacesEntirely = new LinkedHashSet<>();
        @Nullable
        private IdentityPolicy identityPolicy;

        @NotNull
        public Builder fingerprintPrefix(@NotNull String fingerprintPrefix) {
            this.fingerprintPrefix = fingerprintPrefix;
            return this;
        }

        @NotNull
        public Builder extraLoreRules(@Nullable IdentityLoreRules extraLoreRules) {
            this.extraLoreRules = extraLoreRules;
            return this;
        }

        @NotNull
        public Builder stripWear(boolean stripWear) {
            this.stripWear = stripWear;
            return this;
        }

        @NotNull
        public Builder stripNamespacesEntirely(@NotNull String... namespaces) {
            // Appends to earlier namespaces; repeated names collapse because the set is a
            // LinkedHashSet.
            Collections.addAll(stripNamespacesEntirely, namespaces);
            return this;
        }

        @NotNull
        public Builder stripNamespacesEntirely(@NotNull Set<String> namespaces) {
            stripNamespacesEntirely.addAll(namespaces);
            return this;
        }

        @NotNull
        public Builder identityPolicy(@Nullable IdentityPolicy identityPolicy) {
            this.identityPolicy = identityPolicy;
            return this;
        }

        @NotNull
        public CatalogIdentitySpec build() {
            return new CatalogIdentitySpec(
                    fingerprintPrefix,
                    extraLoreRules,
                    stripWear,
                    stripNamespacesEntirely,
                    identityPolicy
            );
        }
    }
}
