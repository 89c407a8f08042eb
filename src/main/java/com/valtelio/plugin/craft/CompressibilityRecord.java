/*
 * Manifest entry pairing a type id with its kind and whether it places as a block; compressibility
 * comes from the kind.
 */
package com.valtelio.plugin.craft;

import org.jetbrains.annotations.NotNull;

public record CompressibilityRecord(@NotNull String typeId, @NotNull CompressibilityKind kind, boolean placeableBlock) {

    public boolean compressibleType() {
        return kind.compressibleType();
    }
}
