/*
 * Static helpers that turn a Paper async chat event into trimmed plain text and move follow-up
 * work onto the server main thread, so prompt handlers run there rather than on the chat thread.
 */
package com.valrerex.bukkit.gui;

import io.papermc.paper.event.player.AsyncChatEvent;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/** Paper async chat bridge for admin GUI prompts. */
public final class AdminAsyncChatBridge {
  private AdminAsyncChatBridge() {}

  public static String plainText(AsyncChatEvent event) {
    return PlainTextComponentSerializer.plainText()
        .serialize(event.message())
        .trim();
  }

  public static void runOnMainThread(Plugin plugin, Runnable task) {
    Bukkit.getScheduler().runTask(plugin, task);
  }

  public static void cancelAndRun(Plugin plugin, AsyncChatEvent event, Runnable onMainThread) {
    // Cancelling first keeps the captured message out of public chat.
    event.setCancelled(true);
    runOnMainThread(plugin, onMainThread);
  }
}
