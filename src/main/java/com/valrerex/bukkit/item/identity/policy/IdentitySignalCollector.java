/*
 * Accumulates identity markers in the order they are reported, so the results can be read back as
 * one list.
 */
package com.valrerex.bukkit.item.identity.policy;

import com.valrerex.bukkit.item.identity.IdentitySignal;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class IdentitySignalCollector {

    private final List<IdentityMarker> markers = new ArrayList<>();

    /**
     * Shorthand for a marker that carries only the signal, with no namespace, key or value.
     */
    public void signal(@NotNull IdentitySignal signal) {
        signal(signal, null, null, null);
    }

    public void signal(
            @NotNull IdentitySignal signal,
            @Nullable String namespace,
            @Nullable String key,
            @Nullable String value
    ) {
        markers.add(new IdentityMarker(signal, namespace, key, value));
    }

    @NotNull
    public List<IdentityMarker> markers() {
        // Returns a snapshot, so later signal calls leave lists already returned unchanged.
        return List.copyOf(markers);
    }
}
