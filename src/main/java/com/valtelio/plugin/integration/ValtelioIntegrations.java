package com.valtelio.plugin.integration;

import com.valtelio.plugin.ValtelioPlugin;
import com.valrerex.bukkit.item.ProtectedPdcContributions;
import com.valrerex.bukkit.item.ProtectedPdcTagEntry;
import com.valrerex.bukkit.item.ProtectedPdcTagKind;
import com.valrerex.bukkit.item.ProtectedPdcWorthLoreMode;
import com.valrerex.bukkit.item.integration.catalog.BetterPetsIdentityPolicy;
import com.valrerex.bukkit.item.integration.catalog.InfiniteFishingIdentityPolicy;
import com.valrerex.bukkit.item.market.CustomMarketCatalogContributions;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Registers Valtelio's protected PDC contributions and market catalog bridge.
 */
public final class ValtelioIntegrations {

    private ValtelioIntegrations() {}

    /**
     * Three contributions are registered under the VALTELIO consumer, one per integration key.
     * InfiniteFishing and BetterPets seeds come from the shared catalog policies, and BackpackPlus
     * seeds are built locally.
     */
    public static void registerProtectedPdcContributions() {
        ProtectedPdcContributions.registerOnce(
                ProtectedPdcContributions.Consumer.VALTELIO,
                "infinitefishing",
                InfiniteFishingIdentityPolicy.protectedPdcSeeds());
        ProtectedPdcContributions.registerOnce(
                ProtectedPdcContributions.Consumer.VALTELIO,
                "betterpets",
                BetterPetsIdentityPolicy.protectedPdcSeeds());
        ProtectedPdcContributions.registerOnce(
                ProtectedPdcContributions.Consumer.VALTELIO,
                "backpackplus",
                backpackPlusSeeds());
    }

    /**
     * BackpackPlus pack items: a single protected-namespace entry.
     */
    private static List<ProtectedPdcTagEntry> backpackPlusSeeds() {
        // Protects the whole backpackplus namespace with worth lore stripped. The meaning of the
        // two boolean flags is defined by ProtectedPdcTagEntry.
        return List.of(new ProtectedPdcTagEntry(
                "backpackplus",
                ProtectedPdcTagKind.PROTECTED_NAMESPACE,
                "backpackplus",
                true,
                true,
                ProtectedPdcWorthLoreMode.STRIP));
    }

    /**
     * Registered under the key "valtelio". The bridge reads the plugin's registry and item
     * service on every call rather than capturing them here.
     */
    public static void registerMarketCatalogBridge(@NotNull ValtelioPlugin plugin) {
        CustomMarketCatalogContributions.registerOnce(
                "valtelio", new ValtelioMarketCatalogBridge(plugin));
    }
}
