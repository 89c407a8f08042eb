package com.valrerex.bukkit.item;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;

/**
 * One protection rule row in {@code protected-pdc-tags.entries}.
 *
 * @param id          stable row id
 * @param kind        matcher family
 * @param value       raw config value matched against the item
 * @param enabled     when false, the row is left out of the matchers
 * @param blockSell   when true, a match blocks selling
 * @param worthLore   worth lore mode for this row
 */
public record ProtectedPdcTagEntry(
        @NotNull String id,
        @NotNull ProtectedPdcTagKind kind,
        @NotNull String value,
        boolean enabled,
        boolean blockSell,
        @NotNull ProtectedPdcWorthLoreMode worthLore) {

    public ProtectedPdcTagEntry {
        // Trimming here means every lookup, fingerprint and save sees the trimmed id and value. A
        // null id or value throws at this point.
        id = id.trim();
        value = value.trim();
    }

    /** Normalized value for matching (lowercase unless lore brand). */
    @NotNull
    public String normalizedValue() {
        // Lore brands keep their case. Every other kind is lowercased, so "Foo:Bar" and "foo:bar"
        // count as the same rule.
        return switch (kind) {
            case LORE_BRAND -> value;
            default -> value.toLowerCase(Locale.ROOT);
        };
    }
}
