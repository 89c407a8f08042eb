/*
 * Hooks the player crafting-preview refresh into Bukkit events; crafter grids are excluded because
 * CrafterPreviewListener handles them. In the prepare event, the LOWEST handler registers the
 * recipes for the matrix early, and the MONITOR handler then runs the full
 * PlayerCraftPreview.refresh after every other handler. Open, click and drag events queue a
 * refresh for a later tick. Nothing removes duplicate tasks here, so each event queues its own.
 */
package com.valtelio.plugin.craft;

import com.valtelio.plugin.ValtelioPlugin;
import com.valtelio.plugin.policy.CompressionPolicyService;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.Inventory;

/** Refreshes player crafting previews when the matrix changes. */
public final class PlayerCraftPreviewListener implements Listener {

    private final ValtelioPlugin plugin;
    private final BlockManifest manifest;
    private final CompressedItemService items;
    private final CompressionPolicyService policy;

    public PlayerCraftPreviewListener(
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
     * Only registers recipes for the matrix here; setting and clearing the result is left to the
     * MONITOR handler.
     */
    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onPrepareCraftLowest(PrepareItemCraftEvent event) {
        if (!(event.getInventory() instanceof CraftingInventory crafting)) {
            return;
        }
        if (CraftingMatrixView.isCrafterGrid(crafting)) {
            return;
        }
        CraftingMatrixView.matrix(crafting).ifPresent(matrix ->
                plugin.getCompressionRecipeRegistry().ensureForPlayerCraft(matrix, manifest, items, policy));
    }

    /**
     * MONITOR runs last, so this refresh sees the result as other plugins left it.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPrepareCraftMonitor(PrepareItemCraftEvent event) {
        if (!(event.getInventory() instanceof CraftingInventory crafting)) {
            return;
        }
        if (CraftingMatrixView.isCrafterGrid(crafting)) {
            return;
        }
        PlayerCraftPreview.refresh(
                crafting,
                manifest,
                items,
                policy,
                plugin.getCompressionRecipeRegistry());
    }

    /**
     * Only CraftingInventory views are scheduled from an open; other inventory types are ignored
     * at once.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onOpen(InventoryOpenEvent event) {
        if (event.getInventory() instanceof CraftingInventory crafting) {
            scheduleRefresh(crafting);
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onClick(InventoryClickEvent event) {
        // The top inventory is passed without a type check because scheduleRefresh filters out
        // crafters and non-crafting inventories itself.
        scheduleRefresh(event.getView().getTopInventory());
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onDrag(InventoryDragEvent event) {
        scheduleRefresh(event.getView().getTopInventory());
    }

    private void scheduleRefresh(Inventory inventory) {
        if (CraftingMatrixView.isCrafterGrid(inventory)) {
            return;
        }
        if (!(inventory instanceof CraftingInventory)) {
            return;
        }
        // The refresh runs on a later tick, after the click or drag has changed the matrix;
        // several events in one tick queue several refreshes.
        plugin.getServer().getScheduler().runTask(
                plugin,
                () -> PlayerCraftPreview.refresh(
                        inventory,
                        manifest,
                        items,
                        policy,
                        plugin.getCompressionRecipeRegistry()));
    }
}
