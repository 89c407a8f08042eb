package com.valrerex.bukkit.item;

/** What a single protection-catalog row matches against. */
public enum ProtectedPdcTagKind {
    /** Exact namespaced PDC key. */
    PDC_TAG,
    /** Every PDC key under {@code namespace:} is protected. */
    PROTECTED_NAMESPACE,
    /** Vanilla CUSTOM_DATA root compound key (lowercased). */
    CUSTOM_DATA_ROOT,
    /** Vanilla item-model namespace string (lowercased). */
    ITEM_MODEL_NAMESPACE,
    /** Lore brand line, case kept. */
    LORE_BRAND
}
