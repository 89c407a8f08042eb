/*
 * An immutable description of one plugin's structured persistent-data layout: its namespace, the
 * marker keys that identify its items, and an optional state marker.
 */
package com.valrerex.bukkit.item.identity.policy;

import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public record StructuredPdcRule(
        @NotNull String id,
        @NotNull String namespace,
        @NotNull Set<String> markerKeys,
        @NotNull Optional<StateMarkerRule> stateMarker
) {

    public StructuredPdcRule {
        // Copies the keys to an immutable set, which rejects null keys. StructuredPdcSupport
        // compares this set with lowercased container keys without lowercasing its entries, so
        // only lowercase entries match there.
        markerKeys = Set.copyOf(markerKeys);
    }

    @NotNull
    public static Builder builder(@NotNull String id, @NotNull String namespace) {
        return new Builder(id, namespace);
    }

    public static final class Builder {
        private final String id;
        private final String namespace;
        private final Set<String> markerKeys = new LinkedHashSet<>();
        private Optional<StateMarkerRule> stateMarker = Optional.empty();

        private Builder(String id, String namespace) {
            this.id = id;
            this.namespace = namespace;
        }

        @NotNull
        public Builder markerKey(@NotNull String key) {
            markerKeys.add(key);
            return this;
        }

        @NotNull
        public Builder markerKeys(@NotNull String... keys) {
            // Set.of throws IllegalArgumentException if the same key is passed twice in one call.
            markerKeys.addAll(Set.of(keys));
            return this;
        }

        @NotNull
        public Builder stateWhen(@NotNull String key, @NotNull String value) {
            // Replaces any earlier state marker, so a rule holds at most one.
            this.stateMarker = Optional.of(StateMarkerRule.pluginState(key, value));
            return this;
        }

        @NotNull
        public StructuredPdcRule build() {
            return new StructuredPdcRule(id, namespace, Set.copyOf(markerKeys), stateMarker);
        }
    }
}
