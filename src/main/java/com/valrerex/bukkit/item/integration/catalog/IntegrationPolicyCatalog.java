/*
 * Maps each built-in integration key to a factory for its IdentityPolicy. Entry constants hold the
 * key and a supplier. find normalizes a caller's key and scans the constants, and contributionFor
 * turns a hit into a policy or null.
 */
package com.valrerex.bukkit.item.integration.catalog;

import com.valrerex.bukkit.item.identity.policy.IdentityPolicy;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Catalog of built-in integration identity policies, looked up by integration key.
 */
public final class IntegrationPolicyCatalog {
  /** Known integrations and the factories for their identity policies. */
  public enum Entry {
    BETTER_PETS(BetterPetsIdentityPolicy.INTEGRATION_KEY, BetterPetsIdentityPolicy::contribution),
    /**
     * Declaration order fixes the order of entries() and integrationKeys().
     */
    INFINITE_FISHING(InfiniteFishingIdentityPolicy.INTEGRATION_KEY, InfiniteFishingIdentityPolicy::contribution);

    private final String integrationKey;
    private final Supplier<IdentityPolicy> factory;

    Entry(@NotNull String integrationKey, @NotNull Supplier<IdentityPolicy> factory) {
      this.integrationKey = integrationKey;
      this.factory = factory;
    }

    @NotNull
    public String integrationKey() {
      return integrationKey;
    }

    @NotNull
    public IdentityPolicy contribution() {
      // Re-runs the integration's contribution() on every call rather than keeping one policy.
      return factory.get();
    }
  }

  private IntegrationPolicyCatalog() {
  }

  @NotNull
  public static List<Entry> entries() {
    return List.of(Entry.values());
  }

  @NotNull
  public static List<String> integrationKeys() {
    return Arrays.stream(Entry.values()).map(Entry::integrationKey).toList();
  }

  @NotNull
  public static Optional<Entry> find(@Nullable String integrationKey) {
    if (integrationKey == null || integrationKey.isBlank()) {
      return Optional.empty();
    }
    // The key is lowercased and then trimmed, so " BetterPets " becomes "betterpets" and finds
    // BETTER_PETS; null and blank keys never reach this point.
    String normalized = integrationKey.toLowerCase(Locale.ROOT).trim();
    for (Entry entry : Entry.values()) {
      if (entry.integrationKey.equals(normalized)) {
        return Optional.of(entry);
      }
    }
    return Optional.empty();
  }

  @Nullable
  public static IdentityPolicy contributionFor(@Nullable String integrationKey) {
    // Unknown, null or blank keys give null rather than an empty Optional.
    return find(integrationKey).map(Entry::contribution).orElse(null);
  }
}
