/*
 * Keeps the result preview of crafter blocks current by running CrafterCraftPreview.refresh on the
 * crafter's 3×3 inventory. A craft-prepare event refreshes at once. Open, click, drag and
 * hopper-feed events instead queue a one-tick-later refresh, after the inventory change has been
 * applied. pendingRefresh lets each inventory have at most one queued task at a time, so a burst
 * of events in one tick collapses into a single refresh.
 */
package com.valtelio.plugin.craft;

import com.valtelio.plugin.ValtelioPlugin;
import com.valtelio.plugin.policy.CompressionPolicyService;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.inventory.Inventory;

/**
 * Refreshes crafter result previews as items are placed into the 3×3 matrix.
 */
public final class CrafterPreviewListener implements Listener {

    private final ValtelioPlugin plugin;
    private final BlockManifest manifest;
    private final CompressedItemService items;
    private final CompressionPolicyService policy;
    /**
     * Holds the inventories that already have a queued refresh task; its entry is added in
     * scheduleRefresh and removed when that task starts.
     */
    private final Map<Inventory, Boolean> pendingRefresh = new ConcurrentHashMap<Inventory, Boolean>();

    public CrafterPreviewListener(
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
     * Runs inside the prepare event itself, so the preview is rebuilt straight away; inventories
     * that are not crafter grids are left alone.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onPrepareCraft(PrepareItemCraftEvent event) {
        if (!CraftingMatrixView.isCrafterGrid(event.getInventory())) {
            return;
        }
        CrafterCraftPreview.refresh(
                event.getInventory(),
                manifest,
                items,
                policy,
                plugin.getCompressionRecipeRegistry());
    }

    /**
     * Open, click and drag handlers use MONITOR and only schedule a refresh, so the refresh reads
     * the grid after every other handler and the click itself have finished.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onOpen(InventoryOpenEvent event) {
        scheduleRefresh(event.getInventory());
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onClick(InventoryClickEvent event) {
        // Uses the top inventory because a click in the player's own bottom inventory, such as a
        // shift-click, can still move items into the crafter above it.
        scheduleRefresh(event.getView().getTopInventory());
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onDrag(InventoryDragEvent event) {
        scheduleRefresh(event.getView().getTopInventory());
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onHopperFeed(InventoryMoveItemEvent event) {
        Inventory destination = event.getDestination();
        // Only moves into a crafter matter; any other destination type returns before the crafter
        // is resolved.
        if (destination.getType() != InventoryType.CRAFTER) {
            return;
        }
        // Items fed in by hoppers change the crafter grid, so its preview needs a refresh too.
        CrafterInventoryAccess.resolveCrafter(destination)
                .ifPresent(crafter -> scheduleRefresh(crafter.getInventory()));
    }

    /**
     * A null inventory or a non-crafter one is dropped, because isCrafterGrid returns false for
     * both.
     */
    private void scheduleRefresh(Inventory inventory) {
        if (!CraftingMatrixView.isCrafterGrid(inventory)) {
            return;
        }
        // putIfAbsent returns the existing TRUE when a task is already queued. For example, a
        // click and then a drag in the same tick queue only one task.
        if (pendingRefresh.putIfAbsent(inventory, Boolean.TRUE) != null) {
            return;
        }
        plugin.getServer().getScheduler().runTask(plugin, () -> {
            // The entry is removed before the refresh runs, so any change made after this point
            // can queue a fresh task rather than being swallowed.
            pendingRefresh.remove(inventory);
            CrafterCraftPreview.refresh(
                    inventory,
                    manifest,
                    items,
                    policy,
                    plugin.getCompressionRecipeRegistry());
        });
    }
}
