/*
 * Describes which persistent-data namespaces and keys, lore lines and contributors count toward an
 * item's identity, as an immutable value built through the nested Builder. Every namespace and key
 * is lowercased on the way in, and every query lowercases its argument, so lookups ignore case.
 * Policies are combined with merge, which unions the sets, appends the lists in order and merges
 * the lore policies. Merge produces a new instance and leaves both inputs as they were.
 */
package com.valrerex.bukkit.item.identity.policy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class IdentityPolicy {

    /**
     * Maps a lowercased namespace to its lowercased key paths; once constructed, both the map and
     * each inner set are immutable.
     */
    private final Map<String, Set<String>> operationalKeysByNamespace;
    private final Set<String> stampMirrorNamespaces;
    private final Set<String> packageIdentityNamespaces;
    private final Set<String> protectedThirdPartyNamespaces;
    private final List<StructuredPdcRule> structuredPdcRules;
    private final List<IdentitySignalContributor> contributors;
    private final StampLorePolicy stampLorePolicy;

    private IdentityPolicy(
            @NotNull Map<String, Set<String>> operationalKeysByNamespace,
            @NotNull Set<String> stampMirrorNamespaces,
            @NotNull Set<String> packageIdentityNamespaces,
            @NotNull Set<String> protectedThirdPartyNamespaces,
            @NotNull List<StructuredPdcRule> structuredPdcRules,
            @NotNull List<IdentitySignalContributor> contributors,
            @NotNull StampLorePolicy stampLorePolicy
    ) {
        // These copies make the instance immutable, and the copyOf calls throw
        // NullPointerException on a null key, value or element.
        this.operationalKeysByNamespace = Map.copyOf(operationalKeysByNamespace);
        this.stampMirrorNamespaces = Set.copyOf(stampMirrorNamespaces);
        this.packageIdentityNamespaces = Set.copyOf(packageIdentityNamespaces);
        this.protectedThirdPartyNamespaces = Set.copyOf(protectedThirdPartyNamespaces);
        this.structuredPdcRules = List.copyOf(structuredPdcRules);
        this.contributors = List.copyOf(contributors);
        this.stampLorePolicy = stampLorePolicy;
    }

    @NotNull
    public static IdentityPolicy empty() {
        return builder().build();
    }

    /**
     * Returns a new policy that combines this one and other. Sets are unioned, so duplicate
     * namespaces collapse, while structured rules and contributors are appended with this policy's
     * entries first and duplicates kept. For example, merging {shop:[price]} with {shop:[tier],
     * bank:[]} yields {shop:[price, tier], bank:[]}.
     */
    @NotNull
    public IdentityPolicy merge(@NotNull IdentityPolicy other) {
        // Inner sets are copied into mutable HashSets so the other policy's keys can be added
        // without touching this policy's immutable sets.
        Map<String, Set<String>> operational = new HashMap<>();
        for (var entry : operationalKeysByNamespace.entrySet()) {
            operational.put(entry.getKey(), new HashSet<>(entry.getValue()));
        }
        for (var entry : other.operationalKeysByNamespace.entrySet()) {
            operational.computeIfAbsent(entry.getKey(), ignored -> new HashSet<>()).addAll(entry.getValue());
        }
        Set<String> stampMirror = new HashSet<>(stampMirrorNamespaces);
        stampMirror.addAll(other.stampMirrorNamespaces);
        Set<String> packageNs = new HashSet<>(packageIdentityNamespaces);
        packageNs.addAll(other.packageIdentityNamespaces);
        Set<String> protectedNs = new HashSet<>(protectedThirdPartyNamespaces);
        protectedNs.addAll(other.protectedThirdPartyNamespaces);
        List<StructuredPdcRule> structured = new ArrayList<>(structuredPdcRules);
        structured.addAll(other.structuredPdcRules);
        List<IdentitySignalContributor> mergedContributors = new ArrayList<>(contributors);
        mergedContributors.addAll(other.contributors);
        // Lore rules merge the same way, with other's rules appended after this one's.
        StampLorePolicy mergedLore = stampLorePolicy.merge(other.stampLorePolicy);
        return new IdentityPolicy(
                Collections.unmodifiableMap(copyOperational(operational)),
                stampMirror,
                packageNs,
                protectedNs,
                structured,
                mergedContributors,
                mergedLore
        );
    }

    /**
     * Freezes each inner set so the merged map holds immutable key sets, as built policies do.
     */
    private static Map<String, Set<String>> copyOperational(Map<String, Set<String>> source) {
        Map<String, Set<String>> copy = new HashMap<>();
        for (var entry : source.entrySet()) {
            copy.put(entry.getKey(), Set.copyOf(entry.getValue()));
        }
        return copy;
    }

    @NotNull
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Both arguments are lowercased to match the stored form, so ('MyPlugin', 'Level') matches a
     * key registered as myplugin/level. An unknown namespace returns false.
     */
    public boolean isOperationalKey(@NotNull String namespace, @NotNull String path) {
        Set<String> keys = operationalKeysByNamespace.get(namespace.toLowerCase(Locale.ROOT));
        return keys != null && keys.contains(path.toLowerCase(Locale.ROOT));
    }

    /**
     * An exact membership test after lowercasing, with no prefix matching.
     */
    public boolean isStampMirrorNamespace(@NotNull String root) {
        return stampMirrorNamespaces.contains(root.toLowerCase(Locale.ROOT));
    }

    /**
     * Returns the immutable lowercased set, which callers can iterate but not modify.
     */
    @NotNull
    public Set<String> stampMirrorNamespaces() {
        return stampMirrorNamespaces;
    }

    public boolean isPackageIdentityNamespace(@NotNull String namespace) {
        return packageIdentityNamespaces.contains(namespace.toLowerCase(Locale.ROOT));
    }

    @NotNull
    public Set<String> protectedThirdPartyNamespaces() {
        return protectedThirdPartyNamespaces;
    }

    @NotNull
    public List<StructuredPdcRule> structuredPdcRules() {
        return structuredPdcRules;
    }

    @NotNull
    public List<IdentitySignalContributor> contributors() {
        return contributors;
    }

    @NotNull
    public StampLorePolicy stampLorePolicy() {
        return stampLorePolicy;
    }

    @NotNull
    public Map<String, Set<String>> operationalKeysByNamespace() {
        return operationalKeysByNamespace;
    }

    /**
     * A mutable accumulator in which each call adds to its collections. Build copies them, so
     * calls made after build leave an already built policy unchanged.
     */
    public static final class Builder {
        private final Map<String, Set<String>> operationalKeys = new HashMap<>();
        private final Set<String> stampMirrorNamespaces = new HashSet<>();
        private final Set<String> packageIdentityNamespaces = new HashSet<>();
        private final Set<String> protectedThirdPartyNamespaces = new HashSet<>();
        private final List<StructuredPdcRule> structuredPdcRules = new ArrayList<>();
        private final List<IdentitySignalContributor> contributors = new ArrayList<>();
        private StampLorePolicy stampLorePolicy = StampLorePolicy.empty();

        @NotNull
        public Builder operationalKey(@NotNull String namespace, @NotNull String... keys) {
            String ns = namespace.toLowerCase(Locale.ROOT);
            operationalKeys.computeIfAbsent(ns, ignored -> new HashSet<>());
            for (String key : keys) {
                operationalKeys.get(ns).add(key.toLowerCase(Locale.ROOT));
            }
            return this;
        }

        @NotNull
        public Builder stampMirrorNamespace(@NotNull String namespace) {
            stampMirrorNamespaces.add(namespace.toLowerCase(Locale.ROOT));
            return this;
        }

        @NotNull
        public Builder packageIdentityNamespace(@NotNull String namespace) {
            packageIdentityNamespaces.add(namespace.toLowerCase(Locale.ROOT));
            return this;
        }

        @NotNull
        public Builder protectedThirdPartyNamespace(@NotNull String namespace) {
            protectedThirdPartyNamespaces.add(namespace.toLowerCase(Locale.ROOT));
            return this;
        }

        @NotNull
        public Builder structuredPdcRule(@NotNull StructuredPdcRule rule) {
            structuredPdcRules.add(rule);
            return this;
        }

        @NotNull
        public Builder contributor(@NotNull IdentitySignalContributor contributor) {
            contributors.add(contributor);
            return this;
        }

        @NotNull
        public Builder stampLorePolicy(@NotNull StampLorePolicy policy) {
            this.stampLorePolicy = policy;
            return this;
        }

        @NotNull
        public IdentityPolicy build() {
            // Inner sets are frozen here because the constructor's Map.copyOf copies only the map,
            // not the sets it holds.
            Map<String, Set<String>> operationalCopy = new HashMap<>();
            for (var entry : operationalKeys.entrySet()) {
                operationalCopy.put(entry.getKey(), Set.copyOf(entry.getValue()));
            }
            return new IdentityPolicy(
                    Collections.unmodifiableMap(operationalCopy),
                    stampMirrorNamespaces,
                    packageIdentityNamespaces,
                    protectedThirdPartyNamespaces,
                    structuredPdcRules,
                    contributors,
                    stampLorePolicy
            );
        }
    }
}
