package com.valrerex.bukkit.item.market;

import com.valrerex.bukkit.item.identity.CatalogIdentitySpec;

import java.util.Set;

import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Consumer-registered bridge that supplies custom item catalog identity for market resolution.
 */
public interface CustomMarketCatalogBridge {
  /**
   * @return fingerprint prefix used to recognize fingerprinted catalog ids of this integration
   */
  @NotNull
  String fingerprintPrefix();

  /**
   * @return identity spec used by {@link com.valrerex.bukkit.item.identity.CatalogIdentity} for
   *     predicates and resolution
   */
  @NotNull
  CatalogIdentitySpec catalogIdentitySpec();

  /**
   * @return true when the catalog contains an entry for {@code entryId}
   */
  boolean hasEntry(@NotNull String entryId);

  /**
   * Sampled stack for a catalog market key, or {@code null} when no usable item is available.
   */
  @Nullable
  ItemStack sample(@NotNull String marketKey);

  /** Entry ids currently present in the catalog. */
  @NotNull
  Set<String> entryIds();

  /**
   * Resolves the catalog id for {@code stack}, or {@code null} when it is not a catalog item.
   */
  @Nullable
  String resolveCatalogId(@NotNull ItemStack stack);

  /**
   * Records a held catalog stack.
   */
  void registerHeld(@NotNull ItemStack stack);
}
