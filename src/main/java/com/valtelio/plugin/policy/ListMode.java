package com.valtelio.plugin.policy;

import java.util.Locale;

/** How the policy decides which blocks are listed; stored as the {@code list-mode} name. */
public enum ListMode {
    MANIFEST,
    ALLOWLIST,
    MANIFEST_MINUS_DENY;

    /**
     * Case-insensitive. Null, blank or unrecognized text gives MANIFEST, so a misspelled mode
     * falls back to the default.
     */
    public static ListMode parse(String raw) {
        if (raw == null || raw.isBlank()) {
            return MANIFEST;
        }
        return switch (raw.trim().toUpperCase(Locale.ROOT)) {
            case "ALLOWLIST" -> ALLOWLIST;
            case "MANIFEST_MINUS_DENY" -> MANIFEST_MINUS_DENY;
            default -> MANIFEST;
        };
    }
}
