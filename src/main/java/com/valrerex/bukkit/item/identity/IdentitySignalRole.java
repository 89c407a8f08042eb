package com.valrerex.bukkit.item.identity;

/**
 * Role of an {@link IdentitySignal} in catalog classification.
 */
public enum IdentitySignalRole {
    /**
     * In analysis, IGNORED means decoration and DISTINCT means promotable. STAMP_POLICY and
     * VARIANT are only reported.
     */
    IGNORED,
    DISTINCT,
    STAMP_POLICY,
    VARIANT
}
