/*
 * Holds one GuiSessionRegistry and a concurrent map of per-player partitions that are created
 * lazily on first lookup. Removing a player clears their GUI session and the partition's own
 * sessions together.
 */
package com.valrerex.bukkit.runtime;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Shared registry for GUI sessions and player-keyed runtime partitions.
 */
public final class PlayerRuntimeStore {

  private final GuiSessionRegistry guiSessions = new GuiSessionRegistry();
  private final Map<UUID, PlayerRuntimePartition> partitions = new ConcurrentHashMap<>();

  @NotNull
  public GuiSessionRegistry guiSessions() {
    return guiSessions;
  }

  @NotNull
  public PlayerRuntimePartition partition(@NotNull Player player) {
    return partition(player.getUniqueId());
  }

  @NotNull
  public PlayerRuntimePartition partition(@NotNull UUID playerId) {
    // computeIfAbsent makes concurrent first calls for one id share a single partition.
    return partitions.computeIfAbsent(playerId, PlayerRuntimePartition::new);
  }

  /**
   * Unlike partition(), this never creates one and returns null for a player who has none.
   */
  @Nullable
  public PlayerRuntimePartition find(@NotNull UUID playerId) {
    return partitions.get(playerId);
  }

  public void remove(@NotNull UUID playerId) {
    guiSessions.clear(playerId);
    PlayerRuntimePartition partition = partitions.remove(playerId);
    if (partition != null) {
      partition.clearOnQuit();
    }
  }

  /**
   * Ends every partition's sessions before emptying the map; unlike remove, GUI sessions are left
   * in place.
   */
  public void clear() {
    partitions.values().forEach(PlayerRuntimePartition::clearOnQuit);
    partitions.clear();
  }
}
