/*
 * Classifies how a type relates to compression; only ITEM_TYPE counts as compressible.
 */
package com.valtelio.plugin.craft;

public enum CompressibilityKind {
    ITEM_TYPE,
    NOT_ITEM,
    RECIPE_EXCLUSIVE;

    public boolean compressibleType() {
        return this == ITEM_TYPE;
    }
}
