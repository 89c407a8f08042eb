package com.valtelio.plugin.prefab;

import java.util.Locale;
import java.util.Optional;

/** Storage prefab tiers. The id is the lower-case name, as typed in commands and stored on kits. */
public enum StoragePrefabTier {
    COMMON("One autocrafter station on a 5×3 pad"),
    UNCOMMON("Two autocrafter stations on a 5×7 pad"),
    RARE("A walled base with three compression stations");

    private final String description;

    StoragePrefabTier(String description) {
        this.description = description;
    }

    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    public String description() {
        return description;
    }

    /**
     * Matches the id ignoring case, so "Rare" gives RARE. Null or an unknown id gives empty.
     */
    public static Optional<StoragePrefabTier> fromId(String id) {
        if (id == null) {
            return Optional.empty();
        }
        for (StoragePrefabTier tier : values()) {
            if (tier.id().equalsIgnoreCase(id)) {
                return Optional.of(tier);
            }
        }
        return Optional.empty();
    }
}
