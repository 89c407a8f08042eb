/*
 * Bundles one player's id with a craft session guard and an admin chat prompt session, both
 * created with the partition and ended when it is dropped.
 */
package com.valrerex.bukkit.runtime;

import com.valrerex.bukkit.craft.CraftSessionGuard;
import com.valrerex.bukkit.gui.AdminChatSession;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;

/**
 * Player-keyed mutable runtime state for one online player.
 */
public final class PlayerRuntimePartition {

  private final UUID playerId;
  private final CraftSessionGuard craftSession = new CraftSessionGuard();
  private final AdminChatSession<Object> chatPromptSession = new AdminChatSession<>();

  PlayerRuntimePartition(@NotNull UUID playerId) {
    this.playerId = playerId;
  }

  @NotNull
  public UUID playerId() {
    return playerId;
  }

  @NotNull
  public CraftSessionGuard craftSession() {
    return craftSession;
  }

  /**
   * The single AdminChatSession<Object> is cast unchecked to whatever S the caller asks for, so
   * callers sharing a partition must agree on S.
   */
  @NotNull
  @SuppressWarnings("unchecked")
  public <S> AdminChatSession<S> chatPromptSession() {
    return (AdminChatSession<S>) chatPromptSession;
  }

  /**
   * Called by the store when the partition is removed or the store is cleared, ending both
   * sessions together.
   */
  void clearOnQuit() {
    craftSession.clear();
    chatPromptSession.cancel(playerId);
  }
}
