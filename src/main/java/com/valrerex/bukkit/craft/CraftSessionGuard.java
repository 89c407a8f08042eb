package com.valrerex.bukkit.craft;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * Per-player mutual exclusion for craft mutation paths, plus a short window in which a
 * just-completed craft is remembered.
 */
public final class CraftSessionGuard {

	/**
	 * A completion is remembered for 100 ms after markCompleted.
	 */
	private static final long RECENT_COMPLETION_MS = 100L;

	private final Map<UUID, Boolean> active = new ConcurrentHashMap<>();

	/**
	 * Entries stay until clear; wasRecentlyCompleted ignores old ones by age alone.
	 */
	private final Map<UUID, Long> completedAtMs = new ConcurrentHashMap<>();

	/** @return true if the session was not already active and is now locked. */
	public boolean tryBegin(@NotNull UUID sessionId) {
		// putIfAbsent is atomic, so only one caller per id gets true until end or clear.
		return active.putIfAbsent(sessionId, Boolean.TRUE) == null;
	}

	public boolean tryBegin(@NotNull Player player) {
		return tryBegin(player.getUniqueId());
	}

	public void end(@NotNull UUID sessionId) {
		active.remove(sessionId);
	}

	public void end(@NotNull Player player) {
		end(player.getUniqueId());
	}

	public void markCompleted(@NotNull Player player) {
		completedAtMs.put(player.getUniqueId(), System.currentTimeMillis());
	}

	public boolean wasRecentlyCompleted(@NotNull Player player) {
		Long at = completedAtMs.get(player.getUniqueId());
		// Wall-clock age. For example, marked at 1000 and checked at 1099 gives true; checked at
		// 1100 gives false.
		return at != null && System.currentTimeMillis() - at < RECENT_COMPLETION_MS;
	}

	public void clear(@NotNull Player player) {
		UUID id = player.getUniqueId();
		active.remove(id);
		completedAtMs.remove(id);
	}

	public void clear() {
		active.clear();
		completedAtMs.clear();
	}
}
