/*
 * Intercepts chat from players with a pending admin prompt. The message is read and cancelled on
 * the chat thread. The prompt is then popped from the shared session store and passed with the
 * text to the handler on the main thread.
 */
package com.valrerex.bukkit.gui;

import io.papermc.paper.event.player.AsyncChatEvent;

import java.util.function.BiConsumer;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;

/** Consumes chat while a player is on an admin chat prompt. */
public final class AdminChatPromptListener<S> implements Listener {
  private final Plugin plugin;
  private final AdminChatSession<S> sessions;
  private final BiConsumer<Player, AdminChatSession.AdminChatCapture<S>> handler;

  public AdminChatPromptListener(
      @NotNull Plugin plugin,
      @NotNull AdminChatSession<S> sessions,
      @NotNull BiConsumer<Player, AdminChatSession.AdminChatCapture<S>> handler) {
    this.plugin = plugin;
    this.sessions = sessions;
    this.handler = handler;
  }

  /**
   * LOWEST runs before other listeners see the message, and chat already cancelled by another
   * listener is skipped.
   */
  @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
  public void onChat(AsyncChatEvent event) {
    Player player = event.getPlayer();
    if (!sessions.has(player.getUniqueId())) {
      return;
    }
    // The text is read here, before scheduling, so the main-thread task captures a plain string.
    String input = AdminAsyncChatBridge.plainText(event);
    AdminAsyncChatBridge.cancelAndRun(
        plugin,
        event,
        () -> {
          // Re-checked on the main thread, since the prompt may have been taken or cancelled, for
          // example by a quit, after has() passed.
          S context = sessions.take(player.getUniqueId());
          if (context == null) {
            return;
          }
          handler.accept(
              player,
              new AdminChatSession.AdminChatCapture<>(sessions, player.getUniqueId(), context, input));
        });
  }

  @EventHandler
  public void onQuit(PlayerQuitEvent event) {
    // Drops any pending prompt so it does not capture chat after the player rejoins.
    sessions.cancel(event.getPlayer().getUniqueId());
  }
}
