/*
 * Keeps players from moving items in guidebook menus and routes button clicks to chat help or
 * closing. A menu is recognised by its inventory holder, and each click or drag while one is open
 * is cancelled. Clicked stacks are turned into actions through GuidebookMenu.actionOf.
 */
package com.valtelio.plugin.guidebook;

import com.valtelio.plugin.ValtelioPlugin;
import com.valtelio.plugin.config.Messages;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;

/** Handles guidebook GUI clicks. */
public final class GuidebookMenuListener implements Listener {
    private final ValtelioPlugin plugin;

    public GuidebookMenuListener(ValtelioPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        // Clicks by anything other than a player are ignored and left uncancelled.
        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }
        // The holder check matches any inventory view whose top inventory belongs to a
        // GuidebookMenu, so clicks in the player's own inventory below it are also cancelled.
        if (!(event.getInventory().getHolder() instanceof GuidebookMenu)) {
            return;
        }
        // Cancelling comes before the permission check so that items stay put even for players who
        // are denied and kicked out.
        event.setCancelled(true);
        if (!player.hasPermission("valtelio.use")) {
            Messages.send(player, plugin.getPluginConfig().noPermission());
            player.closeInventory();
            return;
        }

        // Clicks on empty slots or on the demo items yield null and do nothing beyond the
        // cancellation.
        GuidebookMenu.Action action = GuidebookMenu.actionOf(plugin, event.getCurrentItem());
        if (action == null) {
            return;
        }

        switch (action) {
            case CHAT_HELP -> {
                // The inventory is closed before the help is sent, so the chat lines arrive after
                // the menu is gone.
                player.closeInventory();
                plugin.getCblocksCommand().sendTextHelp(player);
            }
            case LORE_HELP -> {
                player.closeInventory();
                plugin.getCblocksCommand().sendLoreHelp(player);
            }
            case CLOSE -> player.closeInventory();
        }
    }

    /**
     * Drags are cancelled too, because they would otherwise place items without firing a click
     * event.
     */
    @EventHandler
    public void onDrag(InventoryDragEvent event) {
        if (event.getInventory().getHolder() instanceof GuidebookMenu) {
            event.setCancelled(true);
        }
    }
}
