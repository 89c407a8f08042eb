/*
 * Keeps one pending search context per player and opens a vanilla anvil as a text-entry screen for
 * it. openScreen stores the context only after the anvil opens. finish later pops it and hands it,
 * with the typed query, to a callback, and quitting clears it. The map is a ConcurrentHashMap, so
 * its calls may come from different threads.
 */
package com.valrerex.bukkit.gui;

import com.valrerex.bukkit.inventory.search.InventoryAnvilSearchSupport;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.view.AnvilView;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Pending anvil-search sessions for admin GUIs. */
public final class AnvilSearchSession<S> {
  private final Map<UUID, S> sessions = new ConcurrentHashMap<>();

  public void begin(@NotNull UUID playerId, @NotNull S session) {
    sessions.put(playerId, session);
  }

  /**
   * Peeks without removing, unlike remove and finish.
   */
  @Nullable
  public S get(@NotNull UUID playerId) {
    return sessions.get(playerId);
  }

  @Nullable
  public S remove(@NotNull UUID playerId) {
    return sessions.remove(playerId);
  }

  public boolean has(@NotNull UUID playerId) {
    return sessions.containsKey(playerId);
  }

  public void clear(@NotNull UUID playerId) {
    sessions.remove(playerId);
  }

  /** Opens the vanilla anvil search screen with a prompt in the first slot. */
  public void openScreen(
      @NotNull Plugin plugin,
      @NotNull Player player,
      @NotNull S session,
      @NotNull String title,
      @NotNull ItemStack prompt,
      @NotNull Runnable onOpenFailed) {
    // The current menu closes now, and the anvil opens on a later main-thread tick through the
    // scheduler.
    player.closeInventory();
    Bukkit.getScheduler()
        .runTask(
            plugin,
            () -> {
              // The player may have left during the delay.
              if (!player.isOnline()) {
                return;
              }
              InventoryView view =
                  player.openAnvil(player.getLocation(), true);
              if (view == null) {
                onOpenFailed.run();
                return;
              }
              // Stored only after a successful open, so a failed open adds no session.
              sessions.put(player.getUniqueId(), session);
              view.setTitle(title);
              if (view instanceof AnvilView anvilView) {
                // Both the repair cost and its cap are set to zero when the view is an AnvilView.
                anvilView.setMaximumRepairCost(0);
                anvilView.setRepairCost(0);
              }
              Inventory topInventory = view.getTopInventory();
              if (topInventory instanceof AnvilInventory anvil) {
                // The prompt goes in the left input slot, whose name is the text the player edits.
                anvil.setFirstItem(prompt);
              }
            });
  }

  @NotNull
  public ItemStack defaultPrompt(@Nullable List<String> hintLore) {
    // A null or empty hint list falls back to the no-argument prompt.
    if (hintLore != null && !hintLore.isEmpty()) {
      return InventoryAnvilSearchSupport.blankPromptPaper(hintLore);
    }
    return InventoryAnvilSearchSupport.blankPromptPaper();
  }

  @NotNull
  public ItemStack resultSpyglass(@Nullable String query, @NotNull String emptyPrompt) {
    return InventoryAnvilSearchSupport.resultSpyglass(query, emptyPrompt);
  }

  /** Pops the session and runs {@code handler} with it and the query. */
  public <T> void finish(
      @NotNull UUID playerId,
      @NotNull String query,
      @NotNull BiConsumer<S, String> handler) {
    // Removing before the callback means a second finish for the same player does nothing.
    S session = remove(playerId);
    if (session != null) {
      handler.accept(session, query);
    }
  }

  public void onQuit(@NotNull UUID playerId) {
    clear(playerId);
  }
}
