/*
 * Holds the one process-wide custom-market bridge in an AtomicReference and routes market lookups
 * through it. Each query reads the reference into a local before using it. With no bridge, callers
 * get CatalogIdentitySpec.DEFAULT, the generic fingerprint check, an empty entry set and null
 * samples. resetForTests clears the slot so that a later registerOnce can succeed again.
 */
package com.valrerex.bukkit.item.market;

import com.valrerex.bukkit.item.identity.CatalogIdentity;
import com.valrerex.bukkit.item.identity.CatalogIdentitySpec;
import com.valrerex.bukkit.item.identity.CatalogItemIds;

import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Process-wide custom-market catalog bridge.
 *
 * <p>Consumers register once (first wins). Before registration, the catalog identity spec is
 * {@link CatalogIdentitySpec#DEFAULT} and no entries or samples are available.
 */
public final class CustomMarketCatalogContributions {
  private static final AtomicReference<CustomMarketCatalogBridge> REGISTERED = new AtomicReference<>();

  private CustomMarketCatalogContributions() {
  }

  /**
   * Registers the bridge once (first wins).
   *
   * @param integrationKey stable plugin/integration identifier
   */
  public static boolean registerOnce(@NotNull String integrationKey, @NotNull CustomMarketCatalogBridge bridge) {
    // compareAndSet succeeds only while the slot is null, so a second bridge gets false and the
    // first one stays; integrationKey does not affect the outcome.
    return REGISTERED.compareAndSet(null, bridge);
  }

  @Nullable
  public static CustomMarketCatalogBridge bridge() {
    return REGISTERED.get();
  }

  @NotNull
  public static CatalogIdentitySpec catalogIdentitySpec() {
    CustomMarketCatalogBridge bridge = REGISTERED.get();
    return bridge == null ? CatalogIdentitySpec.DEFAULT : bridge.catalogIdentitySpec();
  }

  public static boolean isCustomStack(@NotNull ItemStack stack) {
    return CatalogIdentity.isCustom(stack, catalogIdentitySpec());
  }

  @Nullable
  public static String resolveCatalogId(@NotNull ItemStack stack) {
    CustomMarketCatalogBridge bridge = REGISTERED.get();
    if (bridge != null) {
      // The bridge's answer wins unless it is null or blank; otherwise identity is resolved
      // generically with the bridge's spec, or with DEFAULT when nothing is registered.
      String resolved = bridge.resolveCatalogId(stack);
      if (resolved != null && !resolved.isBlank()) {
        return resolved;
      }
    }
    return CatalogIdentity.resolve(stack, catalogIdentitySpec());
  }

  public static boolean isFingerprinted(@Nullable String catalogId) {
    if (catalogId == null || catalogId.isBlank()) {
      return false;
    }
    CustomMarketCatalogBridge bridge = REGISTERED.get();
    if (bridge != null) {
      // With a bridge, the id is judged against that bridge's own prefix; without one,
      // CatalogItemIds decides with no prefix given.
      return CatalogItemIds.isFingerprinted(catalogId, bridge.fingerprintPrefix());
    }
    return CatalogItemIds.looksLikeFingerprintId(catalogId);
  }

  @NotNull
  public static Set<String> entryIds() {
    CustomMarketCatalogBridge bridge = REGISTERED.get();
    // When nothing is registered this yields an immutable empty set, never null.
    return bridge == null ? Set.of() : bridge.entryIds();
  }

  @Nullable
  public static ItemStack sample(@NotNull String marketKey) {
    CustomMarketCatalogBridge bridge = REGISTERED.get();
    return bridge == null ? null : bridge.sample(marketKey);
  }

  /** Tests only — clears the registered bridge. */
  public static void resetForTests() {
    REGISTERED.set(null);
  }
}
