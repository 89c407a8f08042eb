/*
 * Holds the process-wide identity policy: each register call merges a partial policy into the
 * installed one, and get returns the current merged snapshot.
 */
package com.valrerex.bukkit.item.identity.policy;

import com.valrerex.bukkit.item.ProtectedPdcContributions;
import com.valrerex.bukkit.item.integration.IdentityIntegrations;
import com.valrerex.bukkit.item.market.CustomMarketCatalogContributions;

import org.jetbrains.annotations.NotNull;

public final class IdentityEnvironment {

    /**
     * The policy is replaced as a whole rather than changed in place, and the field is volatile so
     * readers on other threads see the newest merged policy.
     */
    private static volatile IdentityPolicy installed = IdentityPolicy.empty();

    private IdentityEnvironment() {}

    public static void register(@NotNull IdentityPolicy partial) {
        installed = installed.merge(partial);
    }

    @NotNull
    public static IdentityPolicy get() {
        return installed;
    }

    /**
     * Also clears the integration, protected-PDC and market catalog registries, so a test starts
     * from nothing.
     */
    public static void resetForTests() {
        installed = IdentityPolicy.empty();
        IdentityIntegrations.resetRegisteredKeysForTests();
        ProtectedPdcContributions.resetForTests();
        CustomMarketCatalogContributions.resetForTests();
    }
}
