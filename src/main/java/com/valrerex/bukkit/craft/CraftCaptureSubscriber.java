/*
 * Receives craft prep and commit work from the coordinator and fans it out to the installed
 * capture handlers. On prep it snapshots the open crafting matrix and calls onPrep on each handler
 * whose filter accepts the crafted sample; if any did, it stores the snapshot by player UUID. The
 * player's next commit takes that snapshot and calls onCommit on handlers whose filter accepts it.
 * Close ends both subscriptions and drops all state.
 */
package com.valrerex.bukkit.craft;

import com.valrerex.bukkit.dispatch.PlayerWorkEvent;
import com.valrerex.bukkit.dispatch.PlayerWorkKind;
import com.valrerex.bukkit.dispatch.PlayerWorkSubscription;
import com.valrerex.bukkit.runtime.WorkCoordinator;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

/**
 * Bridges craft prep / commit work from {@link WorkCoordinator} to capture handlers.
 * Owned by {@link CraftCapturePipeline}, which keeps one instance while any handlers are installed.
 */
final class CraftCaptureSubscriber {

	/**
	 * Copy-on-write, so the event loops iterate a stable copy while installs or unregisters change
	 * the list.
	 */
	private final CopyOnWriteArrayList<CraftCaptureHandler> handlers = new CopyOnWriteArrayList<>();

	private final Map<UUID, CraftCaptureSnapshot> pending = new ConcurrentHashMap<>();

	private final PlayerWorkSubscription prepSub;

	private final PlayerWorkSubscription commitSub;

	CraftCaptureSubscriber(@NotNull WorkCoordinator coordinator) {
		this.prepSub = coordinator.register(PlayerWorkKind.CRAFT_PREP, this::onPrep);
		this.commitSub = coordinator.register(PlayerWorkKind.CRAFT_COMMIT, this::onCommit);
	}

	void addHandlers(@NotNull List<CraftCaptureHandler> added) {
		handlers.addAll(added);
	}

	void removeHandlers(@NotNull CraftCaptureHandler[] removed) {
		for (var handler : removed) {
			handlers.remove(handler);
		}
	}

	boolean isEmpty() {
		return handlers.isEmpty();
	}

	void close() {
		prepSub.close();
		commitSub.close();
		pending.clear();
		handlers.clear();
	}

	private void onPrep(@NotNull PlayerWorkEvent event) {
		if (!(event instanceof PlayerWorkEvent.CraftPrepWorkEvent prep)) return;
		Player player = prep.player();
		ItemStack sample = prep.craftedSample();
		CraftCaptureSnapshot snapshot = CraftMatrixSnapshots.capture(player, sample);
		// With no crafting top inventory or an empty matrix, handlers are skipped and any earlier
		// pending snapshot stays.
		if (snapshot == null) return;

		boolean matched = false;
		for (var handler : handlers) {
			if (!handler.filter().test(player, sample)) continue;
			matched = true;
			handler.onPrep().accept(player, snapshot);
		}
		// Only keep a snapshot for commit when some handler is interested.
		if (matched) pending.put(player.getUniqueId(), snapshot);
	}

	private void onCommit(@NotNull PlayerWorkEvent event) {
		if (!(event instanceof PlayerWorkEvent.CraftCommitWorkEvent commit)) return;
		Player player = commit.player();
		// Removing the entry means one prep snapshot feeds at most one commit. Filters are tested
		// again, so handlers added since prep may also receive it.
		CraftCaptureSnapshot snapshot = pending.remove(player.getUniqueId());
		if (snapshot == null) return;
		ItemStack sample = snapshot.craftedSample();
		for (var handler : handlers) {
			if (!handler.filter().test(player, sample)) continue;
			handler.onCommit().accept(player, snapshot);
		}
	}
}
