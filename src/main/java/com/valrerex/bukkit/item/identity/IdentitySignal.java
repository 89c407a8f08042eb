/*
 * Reasons a stack is more than a plain material. Each constant has a fixed IdentitySignalRole, set
 * at declaration, and the analyzer buckets signals only by that role. Changing a constant's role
 * changes classification: for example, moving ENCHANTMENTS to DISTINCT would make it promotable.
 */
package com.valrerex.bukkit.item.identity;

/**
 * Concrete marker that explains why an item is not a plain vanilla material.
 *
 * <p>Signals are grouped by {@link IdentitySignalRole}.
 */
public enum IdentitySignal {
    PLUGIN_STAMP_LORE(IdentitySignalRole.IGNORED),
    OPERATIONAL_PDC(IdentitySignalRole.IGNORED),
    STRUCTURED_PLUGIN_PDC(IdentitySignalRole.DISTINCT),
    PLUGIN_STATE_MARKER(IdentitySignalRole.DISTINCT),
    PROTECTED_PLUGIN_PDC(IdentitySignalRole.DISTINCT),
    PLUGIN_PACKAGE_PDC(IdentitySignalRole.DISTINCT),
    PLUGIN_HEURISTIC(IdentitySignalRole.DISTINCT),
    CUSTOM_DATA(IdentitySignalRole.DISTINCT),
    ITEM_MODEL(IdentitySignalRole.DISTINCT),
    ITEM_NAME(IdentitySignalRole.IGNORED),
    TRANSLATABLE_LORE(IdentitySignalRole.IGNORED),
    ENCHANTMENTS(IdentitySignalRole.VARIANT),
    LEGACY_CUSTOM_MODEL_DATA(IdentitySignalRole.DISTINCT),
    DATAPACK_PIPELINE_STAGE(IdentitySignalRole.STAMP_POLICY),
    COMPONENT_SAFE_STAMP_PATH(IdentitySignalRole.STAMP_POLICY),
    WEAR(IdentitySignalRole.VARIANT);

    private final IdentitySignalRole role;

    IdentitySignal(IdentitySignalRole role) {
        this.role = role;
    }

    public IdentitySignalRole role() {
        return role;
    }

    /**
     * True only for IGNORED-role signals, the ones that turn VANILLA into DECORATED_VANILLA.
     */
    public boolean ignoredForCatalogCustom() {
        return role == IdentitySignalRole.IGNORED;
    }

    /**
     * True only for DISTINCT-role signals; VARIANT and STAMP_POLICY signals never promote
     * identity.
     */
    public boolean promotesDistinctIdentity() {
        return role == IdentitySignalRole.DISTINCT;
    }
}
