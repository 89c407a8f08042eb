/*
 * Records one identity signal with the namespace, key and value it came from; any of the last
 * three may be null.
 */
package com.valrerex.bukkit.item.identity.policy;

import com.valrerex.bukkit.item.identity.IdentitySignal;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public record IdentityMarker(
        @NotNull IdentitySignal signal,
        @Nullable String namespace,
        @Nullable String key,
        @Nullable String value
) {
}
