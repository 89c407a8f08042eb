/*
 * Stops compressed block stacks from being placed by players or dispensed, and tells the player
 * why with a rate-limited message. Placement, right-click use and dispensing all go through
 * isCompressedBlockItem, which asks the item service to parse only stacks whose type is a non-air
 * block. A single cooldown map keyed by player UUID keeps repeated denials within the cooldown
 * silent.
 */
package com.valtelio.plugin.craft;

import com.valtelio.plugin.ValtelioPlugin;
import com.valtelio.plugin.config.Messages;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockDispenseEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

/**
 * Prevents compressed block stacks from being placed in the world or dispensed.
 *
 * <p>Right-clicking an interactable block (chest, door, crafting table, etc.) without sneaking
 * is still allowed while a compressed item is in hand.
 */
public final class CompressedPlacementListener implements Listener {

    /**
     * Minimum gap between denial messages to one player; for example, a message sent at 1000 ms
     * suppresses further messages until 2500 ms.
     */
    private static final long MESSAGE_COOLDOWN_MS = 1500L;

    private final ValtelioPlugin plugin;
    private final CompressedItemService compressedItems;
    /**
     * Holds the time of the last message actually sent to each player UUID; suppressed attempts do
     * not update it, so they never extend the cooldown.
     */
    private final Map<UUID, Long> lastMessageAt = new ConcurrentHashMap<>();

    public CompressedPlacementListener(ValtelioPlugin plugin, CompressedItemService compressedItems) {
        this.plugin = plugin;
        this.compressedItems = compressedItems;
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onBlockPlace(BlockPlaceEvent event) {
        if (!(event.getPlayer() instanceof Player player)) {
            return;
        }
        // Checks the hand item first and falls back to the player's inventory slot for the event's
        // hand, so a compressed stack is caught whichever source reports it.
        ItemStack placed = itemInPlacingHand(event);
        if (!isCompressedBlockItem(placed)) {
            return;
        }
        event.setCancelled(true);
        notify(player);
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onInteract(PlayerInteractEvent event) {
        // Only main-hand events are handled; off-hand and hand-less events pass through untouched.
        if (event.getHand() == null || event.getHand() == EquipmentSlot.OFF_HAND) {
            return;
        }
        Action action = event.getAction();
        if (action != Action.RIGHT_CLICK_BLOCK && action != Action.RIGHT_CLICK_AIR) {
            return;
        }
        ItemStack item = event.getItem();
        if (!isCompressedBlockItem(item)) {
            return;
        }

        // Right-clicking air has no clicked block and is always denied here; only a non-sneaking
        // click on an interactable block gets through.
        if (action == Action.RIGHT_CLICK_BLOCK && wouldOpenBlockUi(event)) {
            return;
        }

        // Denying item use as well as cancelling the event stops the held stack from being used,
        // not just the block interaction.
        event.setUseItemInHand(Event.Result.DENY);
        event.setCancelled(true);
        if (event.getPlayer() instanceof Player player) {
            notify(player);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onDispense(BlockDispenseEvent event) {
        // No player is involved, so dispensing is cancelled without a message.
        if (!isCompressedBlockItem(event.getItem())) {
            return;
        }
        event.setCancelled(true);
    }

    private ItemStack itemInPlacingHand(BlockPlaceEvent event) {
        ItemStack inHand = event.getItemInHand();
        if (isCompressedBlockItem(inHand)) {
            return inHand;
        }
        EquipmentSlot hand = event.getHand();
        if (hand != null && event.getPlayer() instanceof Player player) {
            return player.getInventory().getItem(hand);
        }
        return inHand;
    }

    private static boolean wouldOpenBlockUi(PlayerInteractEvent event) {
        Block clicked = event.getClickedBlock();
        if (clicked == null) {
            return false;
        }
        Material type = clicked.getType();
        return type.isInteractable() && !event.getPlayer().isSneaking();
    }

    private boolean isCompressedBlockItem(ItemStack stack) {
        // Air and non-block stacks are rejected before parsing, so compressed items of non-block
        // types are never treated as compressed here.
        if (stack == null || stack.getType().isAir() || !stack.getType().isBlock()) {
            return false;
        }
        return compressedItems.parse(stack).isPresent();
    }

    private void notify(Player player) {
        long now = System.currentTimeMillis();
        Long last = lastMessageAt.get(player.getUniqueId());
        if (last != null && now - last < MESSAGE_COOLDOWN_MS) {
            return;
        }
        lastMessageAt.put(player.getUniqueId(), now);
        Messages.send(player, plugin.getPluginConfig().placementDenied());
    }
}
