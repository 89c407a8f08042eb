/*
 * Handles kit right-clicks and clears a player's preview when the held item may have changed.
 * onInteract takes a main-hand block click, finds a kit in the main or off hand, and cancels the
 * event. It then checks admin permission, takes the anchor from the live preview or else from a
 * ray trace, and calls tryPlace. Only after a successful placement does it consume one kit and
 * clear the preview. The other handlers clear the preview on a slot change, a hand swap, dropping
 * a kit and quitting.
 */
package com.valtelio.plugin.prefab;

import com.valtelio.plugin.ValtelioPlugin;
import com.valtelio.plugin.config.Messages;

import java.util.Optional;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

public final class PrefabPlacementListener implements Listener {

    private final ValtelioPlugin plugin;
    private final PrefabPreviewService previews;

    public PrefabPlacementListener(ValtelioPlugin plugin, PrefabPreviewService previews) {
        this.plugin = plugin;
        this.previews = previews;
    }

    /**
     * Events already cancelled by earlier listeners are skipped.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onInteract(PlayerInteractEvent event) {
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK) {
            return;
        }
        // The interact event fires once per hand, so only the main-hand event is handled; one
        // click therefore places at most once.
        if (event.getHand() != EquipmentSlot.HAND) {
            return;
        }
        Player player = event.getPlayer();
        ItemStack hand = player.getInventory().getItemInMainHand();
        Optional<StoragePrefabTier> tier = PrefabPlacementItem.read(plugin, hand);
        if (tier.isEmpty()) {
            // As for the preview, the off hand is read when the main hand holds no kit.
            hand = player.getInventory().getItemInOffHand();
            tier = PrefabPlacementItem.read(plugin, hand);
        }
        if (tier.isEmpty()) {
            return;
        }

        // The event is cancelled before the permission check, so the kit's block item is not used
        // normally even when placement is denied.
        event.setCancelled(true);
        if (!player.hasPermission("valtelio.admin")) {
            Messages.send(player, plugin.getPluginConfig().noPermission());
            Messages.send(player, "&7Prefab kits are admin-only while prefabs are in development.");
            return;
        }
        // Reusing the preview's anchor places the prefab where the hologram was shown; the ray
        // trace is used only when no preview exists.
        Optional<PrefabAnchor> anchor = previews.currentAnchor(player);
        if (anchor.isEmpty()) {
            anchor = com.valtelio.plugin.prefab.PrefabAiming.aim(player);
        }
        if (anchor.isEmpty()) {
            Messages.send(player, plugin.getPluginConfig().prefix("&cAim at a block to place the prefab."));
            return;
        }

        PrefabPreviewService.SpawnAttempt attempt = previews.tryPlace(player, tier.get(), anchor.get());
        if (!attempt.success()) {
            Messages.send(player, plugin.getPluginConfig().prefix(attempt.denialMessage()));
            return;
        }

        // One kit is consumed, from the hand that held it, only after a successful placement. The
        // last one empties the hand.
        hand.setAmount(hand.getAmount() - 1);
        // Clears the preview, since the placed prefab now occupies the spot it showed.
        previews.clear(player);
        Messages.send(player, plugin.getPluginConfig().prefix("&aPlaced &f" + tier.get().id() + " &astorage compression prefab."));
    }

    /**
     * The preview is cleared whatever the new slot holds.
     */
    @EventHandler
    public void onHeld(PlayerItemHeldEvent event) {
        previews.clear(event.getPlayer());
    }

    @EventHandler
    public void onSwap(PlayerSwapHandItemsEvent event) {
        previews.clear(event.getPlayer());
    }

    @EventHandler
    public void onDrop(PlayerDropItemEvent event) {
        // Dropping any item other than a kit leaves the preview in place.
        if (PrefabPlacementItem.isKit(plugin, event.getItemDrop().getItemStack())) {
            previews.clear(event.getPlayer());
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        previews.clear(event.getPlayer());
    }
}
