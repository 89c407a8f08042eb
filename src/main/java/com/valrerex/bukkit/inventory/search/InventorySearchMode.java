package com.valrerex.bukkit.inventory.search;

/** Parsed search scope (text prefixes and @mod filters). */
public enum InventorySearchMode {
  /** Plain text — fuzzy across all fields. */
  ALL,
  /** {@code @namespace} filter. */
  NAMESPACE,
  /** {@code #material} — vanilla material id only. */
  MATERIAL,
  /** {@code $text} — lore only. */
  LORE,
  /** {@code !text} — display name only. */
  NAME
}
