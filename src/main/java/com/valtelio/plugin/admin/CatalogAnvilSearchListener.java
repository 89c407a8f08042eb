/*
 * Runs an anvil rename prompt for catalog searches, keeping one session per player that records
 * the catalog view, page and the screen to return to. open() checks the admin permission, builds a
 * paper prompt item and starts the anvil screen; while the session lives, each anvil update sets a
 * spyglass result at zero cost and clicks and drags in the anvil are cancelled. Clicking the
 * result slot ends the session and runs the search, opening the catalog on its first page when
 * something matches. Closing the anvil any other way ends the session and reopens the return
 * screen on the next tick, and quitting hands cleanup to the session helper.
 */
package com.valtelio.plugin.admin;

import com.valtelio.plugin.ValtelioPlugin;
import com.valtelio.plugin.config.Messages;
import com.valtelio.plugin.policy.CompressionPolicyService;
import com.valrerex.bukkit.gui.AnvilSearchSession;
import com.valrerex.bukkit.inventory.search.AnvilSearchIO;
import com.valrerex.bukkit.runtime.ValrerexRuntime;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.inventory.PrepareAnvilEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.view.AnvilView;

/**
 * Anvil rename prompt for catalog searches; clicking the result slot submits the query.
 */
public final class CatalogAnvilSearchListener implements Listener {
    /**
     * Screen to reopen when the search is closed, left empty or finds nothing.
     */
    public enum ReturnTarget {
        CATALOG,
        SEARCH_MENU
    }

    /**
     * Per-player search state: the view to refine, the catalog page to go back to and the return
     * screen.
     */
    private record Session(CatalogView view, int catalogPage, ReturnTarget returnTarget) {
    }

    private final ValtelioPlugin plugin;
    /**
     * Sessions keyed by player UUID; a present entry is what makes the handlers below act on an
     * anvil.
     */
    private final AnvilSearchSession<Session> sessions = new AnvilSearchSession<>();

    public CatalogAnvilSearchListener(ValtelioPlugin plugin) {
        this.plugin = plugin;
    }

    public void open(Player player, CatalogView view, int catalogPage, ReturnTarget returnTarget) {
        // Players without the admin node get the configured no-permission message and no anvil.
        if (!player.hasPermission("valtelio.admin")) {
            Messages.send(player, plugin.getPluginConfig().noPermission());
            return;
        }
        Session session = new Session(view, catalogPage, returnTarget);
        ItemStack prompt = buildPrompt(session);
        // The lambda handed to the session helper reopens this session's return screen.
        sessions.openScreen(plugin, player, session,
                Messages.colorize(plugin.getPluginConfig().adminGuiSearchAnvilTitle()),
                prompt,
                () -> reopenReturn(player, session));
        // The session is also registered with the shared runtime; submit and close both clear that
        // entry.
        ValrerexRuntime.shared().guiSessions().put(player.getUniqueId(), session);
    }

    private ItemStack buildPrompt(Session session) {
        ItemStack prompt = new ItemStack(Material.PAPER);
        // Current search text; when it is blank, no "Active" line is added to the prompt lore.
        String active = session.view().searchLabel();
        prompt.editMeta(meta -> {
            // A single-space name gives the rename field a non-empty starting name.
            meta.displayName(Component.text(" "));
            List<Component> lore = new ArrayList<>();
            List<String> hints = plugin.getPluginConfig().adminGuiSearchAnvilHintLore();
            if (hints != null) {
                for (String line : hints) {
                    lore.add(LegacyComponentSerializer.legacySection()
                            .deserialize(Messages.colorize(line)));
                }
            }
            if (!active.isBlank()) {
                lore.add(LegacyComponentSerializer.legacySection()
                        .deserialize(Messages.colorize("&7Active: &f\"" + active + "\"")));
            }
            // Lore is set only when there are config hints or an active query.
            if (!lore.isEmpty()) {
                meta.lore(lore);
            }
        });
        return prompt;
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onPrepareAnvil(PrepareAnvilEvent event) {
        if (!(event.getView().getPlayer() instanceof Player player)) {
            return;
        }
        // Anvils that belong to no search session are left untouched.
        if (sessions.get(player.getUniqueId()) == null) {
            return;
        }
        if (!(event.getView() instanceof AnvilView anvilView)) {
            return;
        }
        // A missing rename text is treated as an empty query before trimming.
        String rename = anvilView.getRenameText();
        if (rename == null) {
            rename = "";
        }
        String query = rename.trim();
        ItemStack result = sessions.resultSpyglass(query, plugin.getPluginConfig().adminGuiSearchAnvilPrompt());
        result.editMeta(meta -> meta.lore(List.of(
                LegacyComponentSerializer.legacySection().deserialize(
                        Messages.colorize("&7Click to search")))));
        event.setResult(result);
        // Both repair-cost limits are set to zero so the anvil asks no experience for the result.
        anvilView.setMaximumRepairCost(0);
        anvilView.setRepairCost(0);
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }
        if (event.getInventory().getType() != InventoryType.ANVIL) {
            return;
        }
        Session session = sessions.get(player.getUniqueId());
        if (session == null) {
            return;
        }
        // Every click in the anvil is cancelled while a session is active, so items cannot be
        // taken or moved; only the result slot goes on to submit.
        event.setCancelled(true);
        // Raw slot 2 is the anvil result slot
        if (event.getRawSlot() != 2) {
            return;
        }
        // The rename text is read before the anvil is cleared, which would lose it.
        String query = AnvilSearchIO.readRenameText(event);
        // The session is removed before closeInventory, so the close event that follows finds no
        // session and does not also reopen the return screen; finishSearch picks the next screen
        // instead.
        sessions.remove(player.getUniqueId());
        ValrerexRuntime.shared().guiSessions().clear(player.getUniqueId());
        AnvilSearchIO.clearAnvil(event.getView());
        player.closeInventory();
        finishSearch(player, session, query);
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onDrag(InventoryDragEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }
        if (sessions.get(player.getUniqueId()) == null) {
            return;
        }
        if (event.getInventory().getType() != InventoryType.ANVIL) {
            return;
        }
        // Drags into the session's anvil are cancelled as well.
        event.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onClose(InventoryCloseEvent event) {
        if (!(event.getPlayer() instanceof Player player)) {
            return;
        }
        if (event.getInventory().getType() != InventoryType.ANVIL) {
            return;
        }
        // remove returns null when the search was already submitted, which ends handling here.
        Session session = sessions.remove(player.getUniqueId());
        if (session == null) {
            return;
        }
        ValrerexRuntime.shared().guiSessions().clear(player.getUniqueId());
        AnvilSearchIO.clearAnvil(event.getView());
        // Reopening is deferred to the next server tick instead of opening another inventory from
        // inside the close event.
        Bukkit.getScheduler().runTask(plugin, () -> reopenReturn(player, session));
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        sessions.onQuit(event.getPlayer().getUniqueId());
    }

    private void finishSearch(Player player, Session session, String query) {
        if (query == null) {
            query = "";
        }
        query = query.trim();
        // Typing "cancel" in any case returns to the catalog at the stored page with the view
        // unchanged, whatever the return target.
        if ("cancel".equalsIgnoreCase(query)) {
            BlockCatalogMenu.open(plugin, player, session.catalogPage(), session.view());
            return;
        }
        // An empty query sends the empty-search message and goes back to the return screen.
        if (query.isEmpty()) {
            Messages.send(player, plugin.getPluginConfig().prefix(plugin.getPluginConfig().adminGuiSearchEmpty()));
            reopenReturn(player, session);
            return;
        }

        CatalogView next = session.view().withSearch(query);
        CompressionPolicyService policy = plugin.getCompressionPolicy();
        // Matches are counted with the search applied; zero matches keeps the old view and reports
        // the query through the {query} placeholder.
        int matches = next.resolve(policy).size();
        if (matches == 0) {
            Messages.send(player, plugin.getPluginConfig().prefix(
                    plugin.getPluginConfig().adminGuiSearchNoResults().replace("{query}", query)));
            reopenReturn(player, session);
            return;
        }

        // The {plural} suffix is empty for exactly one match and "es" otherwise.
        String plural = matches == 1 ? "" : "es";
        Messages.send(player, plugin.getPluginConfig().prefix(
                plugin.getPluginConfig().adminGuiSearchResults()
                        .replace("{query}", next.searchLabel())
                        .replace("{count}", String.valueOf(matches))
                        .replace("{plural}", plural)));
        // The refined view opens at page 0 because the stored page belonged to the old result set.
        BlockCatalogMenu.open(plugin, player, 0, next);
    }

    private void reopenReturn(Player player, Session session) {
        // Nothing is reopened for a player who has already left.
        if (!player.isOnline()) {
            return;
        }
        if (session.returnTarget() == ReturnTarget.SEARCH_MENU) {
            BlockCatalogSearchMenu.open(plugin, player, session.view(), session.catalogPage());
            return;
        }
        BlockCatalogMenu.open(plugin, player, session.catalogPage(), session.view());
    }
}
