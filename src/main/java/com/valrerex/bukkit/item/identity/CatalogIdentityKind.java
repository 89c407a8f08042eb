package com.valrerex.bukkit.item.identity;

/**
 * Classification of a live stack against exact vanilla material vs catalog/custom identity.
 */
public enum CatalogIdentityKind {
    /** No distinct catalog identity; vanilla material only. */
    VANILLA,
    /** Vanilla material plus ignored decorations such as stamp lore or operational PDC. */
    DECORATED_VANILLA,
    /** Custom / catalog identity. */
    CUSTOM
}
