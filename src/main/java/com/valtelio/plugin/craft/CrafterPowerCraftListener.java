package com.valtelio.plugin.craft;

import com.valtelio.plugin.ValtelioPlugin;
import com.valtelio.plugin.policy.CompressionPolicyService;
import com.valtelio.plugin.policy.PolicyVerdict;

import java.util.Optional;

import org.bukkit.NamespacedKey;
import org.bukkit.block.Block;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.CrafterCraftEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Checks the craft a powered crafter makes: Valtelio recipes against the grid and the autocraft
 * policy, and any other recipe against compressed items in the grid.
 */
public final class CrafterPowerCraftListener implements Listener {

    private final ValtelioPlugin plugin;
    private final BlockManifest manifest;
    private final CompressedItemService items;
    private final CompressionPolicyService policy;

    public CrafterPowerCraftListener(
            ValtelioPlugin plugin,
            BlockManifest manifest,
            CompressedItemService items,
            CompressionPolicyService policy) {
        this.plugin = plugin;
        this.manifest = manifest;
        this.items = items;
        this.policy = policy;
    }

    /**
     * HIGH priority settles the craft after lower-priority handlers have acted, and before
     * MONITOR observers see it. The grid is read from the block, since no one need be viewing
     * the crafter.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onCrafterCraft(CrafterCraftEvent event) {
        Optional<ItemStack[]> matrix = CrafterInventoryAccess.readMatrix(event.getBlock());
        if (matrix.isEmpty()) {
            return;
        }
        CompressionRecipeRegistry registry = plugin.getCompressionRecipeRegistry();
        NamespacedKey key = event.getRecipe().getKey();
        if (!registry.isValtelioRecipe(key)) {
            // As on the player path, vanilla and other plugins' recipes never use up compressed
            // items.
            if (CraftMatrixSignals.containsCompressed(matrix.get(), items)) {
                event.setCancelled(true);
            }
            return;
        }

        Optional<CraftOperation> operation = CraftMatrixAnalyzer.analyze(matrix.get(), manifest, items, policy);
        if (operation.isEmpty()
                || !CompressionRecipeRegistry.isOperationEligible(operation.get(), manifest, policy)) {
            // The matched recipe no longer fits this grid, so the registry drops it.
            event.setCancelled(true);
            registry.reconcileStaleMatch(key, matrix.get(), manifest, items, policy);
            return;
        }

        CraftOperation op = operation.get();
        // There is no player here, so only the autocraft checks apply and a denial is not sent
        // to anyone.
        PolicyVerdict verdict = policy.evaluateAutocraft(op);
        if (!verdict.allowed()) {
            event.setCancelled(true);
            return;
        }
        if (!items.matchesCraftResult(event.getResult(), op)) {
            event.setResult(items.create(op));
        }
    }

    /**
     * The crafter's own consumption fires no inventory event, so the recipes for the grid left
     * after a craft are refreshed here, on the next tick, once the ingredients are used up.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onCrafted(CrafterCraftEvent event) {
        Block block = event.getBlock();
        plugin.getServer().getScheduler().runTask(plugin, () ->
                CrafterInventoryAccess.crafterFromBlock(block).ifPresent(crafter ->
                        CrafterCraftPreview.refresh(
                                crafter.getInventory(),
                                manifest,
                                items,
                                policy,
                                plugin.getCompressionRecipeRegistry())));
    }
}
