/*
 * Names a persistent-data key, the value that signals a state, and the signal reported when they
 * match. pluginState fixes that signal to PLUGIN_STATE_MARKER.
 */
package com.valrerex.bukkit.item.identity.policy;

import com.valrerex.bukkit.item.identity.IdentitySignal;

import org.jetbrains.annotations.NotNull;

public record StateMarkerRule(
        @NotNull String key,
        @NotNull String value,
        @NotNull IdentitySignal signal
) {

    @NotNull
    public static StateMarkerRule pluginState(@NotNull String key, @NotNull String value) {
        return new StateMarkerRule(key, value, IdentitySignal.PLUGIN_STATE_MARKER);
    }
}
