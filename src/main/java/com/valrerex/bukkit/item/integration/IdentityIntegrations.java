package com.valrerex.bukkit.item.integration;

import com.valrerex.bukkit.item.identity.policy.IdentityEnvironment;
import com.valrerex.bukkit.item.identity.policy.IdentityPolicy;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;

/**
 * Registry for integration-owned {@link com.valrerex.bukkit.item.identity.policy.IdentityPolicy}
 * contributions. Registration is synchronous; only the first registration for a key takes effect.
 */
public final class IdentityIntegrations {
  private static final Set<String> REGISTERED_KEYS = ConcurrentHashMap.newKeySet();

  private IdentityIntegrations() {
  }

  /**
   * Registers the partial policy once per integration key.
   *
   * @param integrationKey stable plugin/integration identifier (e.g. {@code betterpets})
   * @param partial partial policy to append to the environment
   * @return {@code true} if this was the first registration for the key
   */
  public static boolean registerOnce(@NotNull String integrationKey, @NotNull IdentityPolicy partial) {
    // The key is claimed atomically before the policy is appended. Concurrent callers with the
    // same key get exactly one true, so the environment receives the policy once.
    if (!REGISTERED_KEYS.add(integrationKey)) {
      return false;
    }
    IdentityEnvironment.register(partial);
    return true;
  }

  public static boolean isRegistered(@NotNull String integrationKey) {
    return REGISTERED_KEYS.contains(integrationKey);
  }

  /**
   * Only the key set is cleared. Policies already handed to IdentityEnvironment are not touched.
   */
  public static void resetRegisteredKeysForTests() {
    REGISTERED_KEYS.clear();
  }
}
