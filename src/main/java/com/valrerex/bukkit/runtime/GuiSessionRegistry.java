/*
 * Keeps at most one session payload per player id in a concurrent map, stored as a plain Object so
 * callers pick their own types. Typed reads and removals return null when the entry is missing or
 * holds another type.
 */
package com.valrerex.bukkit.runtime;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Player-keyed GUI and menu-open session payloads. Generic payloads stay consumer-owned.
 */
public final class GuiSessionRegistry {

  private final Map<UUID, Object> sessions = new ConcurrentHashMap<>();

  public void put(@NotNull UUID playerId, @NotNull Object session) {
    sessions.put(playerId, session);
  }

  @Nullable
  @SuppressWarnings("unchecked")
  public <T> T get(@NotNull UUID playerId, @NotNull Class<T> type) {
    Object value = sessions.get(playerId);
    if (value != null && type.isInstance(value)) {
      return (T) value;
    }
    return null;
  }

  public boolean has(@NotNull UUID playerId) {
    return sessions.containsKey(playerId);
  }

  /**
   * The entry is removed before the type check, so a payload of another type is still dropped from
   * the map and null is returned.
   */
  @Nullable
  @SuppressWarnings("unchecked")
  public <T> T remove(@NotNull UUID playerId, @NotNull Class<T> type) {
    Object value = sessions.remove(playerId);
    if (value != null && type.isInstance(value)) {
      return (T) value;
    }
    return null;
  }

  public void clear(@NotNull UUID playerId) {
    sessions.remove(playerId);
  }

  public void clearAll() {
    sessions.clear();
  }

  /**
   * Passes the raw payload with no type filter; the handler does not run when the player has no
   * entry.
   */
  public void ifPresent(@NotNull UUID playerId, @NotNull Consumer<Object> handler) {
    Object value = sessions.get(playerId);
    if (value != null) {
      handler.accept(value);
    }
  }
}
