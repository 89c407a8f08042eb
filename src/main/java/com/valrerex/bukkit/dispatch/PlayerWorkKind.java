/*
 * Lifecycle stages of player-scoped work; paired PREP and COMMIT constants split one pickup,
 * shift-click or craft into two stages.
 */
package com.valrerex.bukkit.dispatch;

/** Lifecycle stage for player-scoped work. */
public enum PlayerWorkKind {
  PLAYER_JOIN,
  PLAYER_QUIT,

  ITEM_PICKUP_PREP,
  ITEM_PICKUP_COMMIT,

  INVENTORY_OPEN,
  INVENTORY_SLOT_CHANGED,
  INVENTORY_DOUBLE_CLICK_PREP,
  INVENTORY_PLACE_MERGE_PREP,
  INVENTORY_SHIFT_CLICK_PREP,
  INVENTORY_SHIFT_CLICK_COMMIT,
  INVENTORY_DRAG,
  INVENTORY_CLOSE,

  CRAFT_PREP,
  CRAFT_COMMIT
}
