package com.valrerex.bukkit.gui;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import org.bukkit.plugin.Plugin;

/**
 * Pending chat-prompt sessions for admin GUIs, consumed by {@link AdminChatPromptListener}.
 *
 * @param <S> plugin-specific session context
 */
public final class AdminChatSession<S> {
  /**
   * Concurrent map because has() is called from the async chat thread while take runs on the main
   * thread.
   */
  private final Map<UUID, S> pending = new ConcurrentHashMap<>();

  public void begin(UUID playerId, S session) {
    pending.put(playerId, session);
  }

  public S take(UUID playerId) {
    return pending.remove(playerId);
  }

  /**
   * Same effect as begin; AdminChatCapture.retry uses it to re-arm the prompt.
   */
  public void requeue(UUID playerId, S session) {
    pending.put(playerId, session);
  }

  public void cancel(UUID playerId) {
    pending.remove(playerId);
  }

  public boolean has(UUID playerId) {
    return pending.containsKey(playerId);
  }

  /** Main-thread bridge: pops session then runs handler with {@link AdminChatCapture}. */
  public static <S> void bridgeMainThread(
      Plugin plugin,
      UUID playerId,
      AdminChatSession<S> session,
      String chatInput,
      Consumer<AdminChatCapture<S>> handler) {
    AdminAsyncChatBridge.runOnMainThread(
        plugin,
        () -> {
          // Null means the session was taken or cancelled before this task ran.
          S context = session.take(playerId);
          if (context == null) {
            return;
          }
          handler.accept(new AdminChatCapture<>(session, playerId, context, chatInput));
        });
  }

  /** One-shot chat capture after the session was popped from its queue. */
  public record AdminChatCapture<S>(AdminChatSession<S> session, UUID playerId, S context, String input) {
    /**
     * Puts the popped context back so the player's next chat message is captured again.
     */
    public void retry() {
      session.requeue(playerId, context);
    }
  }
}
