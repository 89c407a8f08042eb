/*
 * Turns Bukkit inventory, crafting, smithing and quit events into PlayerWorkEvent records and
 * publishes them on the shared PlayerWorkBus. One instance exists, and DispatchRegistrar counts
 * its registrations, so each ensureRegistered should be paired with one release. Events from
 * non-player entities are dropped, and every handler ignores cancelled events, so a cancelled
 * action publishes nothing from that handler. Crafting and smithing each get two handlers: a
 * LOW-priority one publishes a prep event with a copy of the result stack, before handlers at
 * higher priorities run, and a MONITOR one publishes a commit event carrying only the result
 * material, after the others have run.
 */
package com.valrerex.bukkit.dispatch;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.inventory.SmithItemEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Republishes Bukkit player and inventory events on the shared {@link PlayerWorkBus}.
 */
public final class BukkitWorkEventBridge implements Listener {

    /**
     * Registration and unregistration both use this same object, which HandlerList.unregisterAll
     * needs in order to find the listener.
     */
    static final BukkitWorkEventBridge INSTANCE = new BukkitWorkEventBridge();

    private BukkitWorkEventBridge() {
    }

    /**
     * Registers the shared Bukkit listener on the first registration.
     */
    public static void ensureRegistered(@NotNull JavaPlugin host) {
        // Only a call made while the count is zero registers; later calls only raise the count, so
        // the host passed in those calls is not used.
        DispatchRegistrar.ensureBridge(host, INSTANCE);
    }

    /**
     * Drops one registration; the listener is unregistered once none remain.
     */
    public static void release() {
        // A release with no registrations left keeps the count at zero and calls unregisterAll
        // again.
        DispatchRegistrar.releaseBridge(INSTANCE);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onQuit(PlayerQuitEvent event) {
        bus().publish(new PlayerWorkEvent.PlayerQuitWorkEvent(event.getPlayer()));
    }

    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onInventoryOpen(InventoryOpenEvent event) {
        // At LOW priority, a handler at a higher priority can still cancel the open after this
        // event has been published; the event is not withdrawn.
        if (!(event.getPlayer() instanceof Player player)) {
            return;
        }
        bus().publish(new PlayerWorkEvent.InventoryOpenWorkEvent(player, event.getView()));
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onInventoryDrag(InventoryDragEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }
        bus().publish(new PlayerWorkEvent.InventoryDragWorkEvent(player, event.getView(), event.getRawSlots()));
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onInventoryClose(InventoryCloseEvent event) {
        if (!(event.getPlayer() instanceof Player player)) {
            return;
        }
        bus().publish(new PlayerWorkEvent.InventoryCloseWorkEvent(player, event.getView()));
    }

    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onCraftLow(CraftItemEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }
        // Null means neither the result slot nor the recipe gave a non-air item, and no prep event
        // is sent.
        ItemStack sample = craftedStack(event);
        if (sample == null) {
            return;
        }
        bus().publish(new PlayerWorkEvent.CraftPrepWorkEvent(player, sample));
    }

    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onSmithLow(SmithItemEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }
        ItemStack sample = craftedStack(event);
        if (sample == null) {
            return;
        }
        bus().publish(new PlayerWorkEvent.CraftPrepWorkEvent(player, sample));
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onCraftMonitor(CraftItemEvent event) {
        publishCraftCommit(event, craftedMaterial(event));
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onSmithMonitor(SmithItemEvent event) {
        publishCraftCommit(event, craftedMaterial(event));
    }

    private static void publishCraftCommit(@NotNull InventoryEvent event, @Nullable Material crafted) {
        // The player comes from the view rather than the clicker, because this shared helper
        // receives only the base InventoryEvent.
        if (!(event.getView().getPlayer() instanceof Player player)) {
            return;
        }
        if (crafted == null) {
            return;
        }
        bus().publish(new PlayerWorkEvent.CraftCommitWorkEvent(player, crafted));
    }

    @Nullable
    private static Material craftedMaterial(@NotNull CraftItemEvent event) {
        ItemStack crafted = craftedStack(event);
        return crafted == null ? null : crafted.getType();
    }

    @Nullable
    private static Material craftedMaterial(@NotNull SmithItemEvent event) {
        ItemStack crafted = craftedStack(event);
        return crafted == null ? null : crafted.getType();
    }

    /**
     * Prefers the item in the clicked slot and falls back to the recipe's result when that item is
     * null or air. For example, a slot reading air with a recipe that yields sticks returns a
     * clone of the stick stack. The clone means subscribers cannot change the stack that the event
     * holds.
     */
    @Nullable
    private static ItemStack craftedStack(@NotNull CraftItemEvent event) {
        ItemStack current = event.getCurrentItem();
        if (current == null || current.getType().isAir()) {
            Recipe recipe = event.getRecipe();
            current = recipe == null ? null : recipe.getResult();
        }
        return current == null || current.getType().isAir() ? null : current.clone();
    }

    @Nullable
    private static ItemStack craftedStack(@NotNull SmithItemEvent event) {
        ItemStack current = event.getCurrentItem();
        if (current == null || current.getType().isAir()) {
            // The recipe is read from the smithing inventory, not from the event.
            Recipe recipe = event.getInventory().getRecipe();
            current = recipe == null ? null : recipe.getResult();
        }
        return current == null || current.getType().isAir() ? null : current.clone();
    }

    @NotNull
    private static PlayerWorkBus bus() {
        // Always the process-wide bus, so every subscriber sees the events from this one listener.
        return PlayerWorkBus.shared();
    }
}
