/*
 * Guards and routes player clicks on the Protected tags screen, recognised by its inventory
 * holder. A click first needs valtelio.admin and then valtelio.admin.policy; missing either sends
 * the configured no-permission message and closes the screen. A clicked tag entry is deleted or
 * toggled; other items are read as named actions: back, close, add tags from the held item, or
 * change page. After each change the screen is reopened at its current page so it shows the new
 * catalog state. Drags on the screen are always cancelled.
 */
package com.valtelio.plugin.config;

import com.valtelio.plugin.ValtelioPlugin;
import com.valtelio.plugin.admin.AdminHubMenu;
import com.valtelio.plugin.admin.AdminMenus;
import com.valrerex.bukkit.gui.admin.ProtectedPdcTagsMenu;
import com.valrerex.bukkit.item.ProtectedPdcTagEntry;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Routes clicks and drags on the Protected tags screen, the library's {@link ProtectedPdcTagsMenu}.
 * Its holder is no admin screen type, so it is served here rather than by the admin menu listener.
 */
public final class ConfigMenuListener implements Listener {

	private final ValtelioPlugin plugin;

	public ConfigMenuListener(ValtelioPlugin plugin) {
		this.plugin = plugin;
	}

	@EventHandler
	public void onClick(InventoryClickEvent event) {
		if (!(event.getWhoClicked() instanceof Player player)) {
			return;
		}
		if (!(event.getInventory().getHolder() instanceof ProtectedPdcTagsMenu menu)) {
			return;
		}
		// Cancelled before the permission check, so no item can be moved out of or into the
		// screen even when the click is rejected.
		event.setCancelled(true);
		if (!player.hasPermission("valtelio.admin")) {
			Messages.send(player, plugin.getPluginConfig().noPermission());
			player.closeInventory();
			return;
		}
		handleProtectedTags(player, event, menu);
	}

	private void handleProtectedTags(Player player, InventoryClickEvent event, ProtectedPdcTagsMenu menu) {
		if (!requirePolicy(player)) {
			return;
		}
		// Tag entry items are checked before action buttons, so an item carrying an entry id is
		// never treated as a button.
		String entryId = AdminMenus.protectedTagEntryId(plugin, event.getCurrentItem());
		if (entryId != null) {
			ProtectedItemTags tags = plugin.getProtectedItemTags();
			ProtectedPdcTagEntry entry = tags.catalog().entryById(entryId).orElse(null);
			// The id no longer exists in the catalog, so the page is just redrawn without that
			// entry.
			if (entry == null) {
				AdminMenus.openProtectedTagsMenu(plugin, player, menu.pageIndex());
				return;
			}
			// Shift-right-click deletes the entry; every other click type flips its enabled flag.
			if (event.getClick() == ClickType.SHIFT_RIGHT) {
				tags.removeById(entryId);
				toast(player, "&cDeleted protected tag &f" + entryId);
			} else {
				boolean next = !entry.enabled();
				tags.setEnabled(entryId, next);
				toast(player, next ? "&aEnabled &f" + entryId : "&cDisabled &f" + entryId);
			}
			AdminMenus.openProtectedTagsMenu(plugin, player, menu.pageIndex());
			return;
		}

		String action = AdminMenus.action(plugin, event.getCurrentItem());
		if ("back".equals(action)) {
			AdminHubMenu.open(plugin, player);
			return;
		}
		if ("close".equals(action)) {
			player.closeInventory();
			return;
		}
		// Empty slots and filler items have no action, so nothing happens.
		if (action == null) {
			return;
		}
		switch (action) {
			case "add_held" -> {
				ItemStack held = player.getInventory().getItemInMainHand();
				if (held == null || held.getType().isAir()) {
					toast(player, "&cHold an item with PDC tags first");
					return;
				}
				int added = plugin.getProtectedItemTags().addInferredFromHeld(held);
				// Zero means the held item yielded nothing new, yet the page is still redrawn.
				if (added == 0) {
					toast(player, "&7No new fingerprints inferred from held item");
				} else {
					toast(player, "&aAdded &f" + added + "&a protected tag(s)");
				}
				AdminMenus.openProtectedTagsMenu(plugin, player, menu.pageIndex());
			}
			// The page index is passed on one lower or higher as is, without a range check here.
			case "prev_page" -> AdminMenus.openProtectedTagsMenu(plugin, player, menu.pageIndex() - 1);
			case "next_page" -> AdminMenus.openProtectedTagsMenu(plugin, player, menu.pageIndex() + 1);
			default -> {
			}
		}
	}

	@EventHandler
	public void onDrag(InventoryDragEvent event) {
		// Cancelled without a permission check, since a drag can place items in several slots at
		// once.
		if (event.getInventory().getHolder() instanceof ProtectedPdcTagsMenu) {
			event.setCancelled(true);
		}
	}

	private boolean requirePolicy(Player player) {
		if (!player.hasPermission("valtelio.admin.policy")) {
			Messages.send(player, plugin.getPluginConfig().noPermission());
			player.closeInventory();
			return false;
		}
		return true;
	}

	private void toast(Player player, String message) {
		// Unlike a plain Messages.send, the configured chat prefix is added first.
		Messages.send(player, plugin.getPluginConfig().prefix(message));
	}
}
