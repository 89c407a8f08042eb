package com.valrerex.bukkit.chat;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/** Centralized action-bar feedback helpers for short player-facing notifications. */
public final class ActionBarFeedback {

    private ActionBarFeedback() {
    }

    /** Sends ampersand-formatted content to a player's action bar. */
    public static void send(@NotNull Player player, @NotNull String legacyMessage) {
        // Ampersand codes are translated before parsing, so both ampersand and section-sign input
        // render as formatting.
        player.sendActionBar(LegacyComponents.fromLegacy(legacyMessage));
    }

    /** Sends a pre-built component to a player's action bar. */
    public static void send(@NotNull Player player, @NotNull Component message) {
        player.sendActionBar(message);
    }
}
