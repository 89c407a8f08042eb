/*
 * Keeps a process-wide registry of protected PDC tag entries keyed by consumer and integration
 * key, plus reload listeners for each consumer. The first registration for a key stores an
 * immutable copy of its seeds and runs that consumer's listeners on the calling thread; later
 * calls for the same key change nothing. collect merges every key's entries for one consumer into
 * an immutable list.
 */
package com.valrerex.bukkit.item;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;

/**
 * Generic opt-in registry for ShireSell / valtelio protected-integration PDC tags.
 */
public final class ProtectedPdcContributions {

	public enum Consumer {
		VALTELIO,
		SHIRESELL
	}

	private static final Map<ContributionKey, List<ProtectedPdcTagEntry>> REGISTERED = new ConcurrentHashMap<>();
	private static final Map<Consumer, CopyOnWriteArrayList<Runnable>> RELOAD_LISTENERS = new ConcurrentHashMap<>();

	private ProtectedPdcContributions() {
	}

	/**
	 * Register seed tags once per (consumer, integrationKey).
	 *
	 * @return true when a new registration was added
	 */
	public static boolean registerOnce(
		@NotNull Consumer consumer,
		@NotNull String integrationKey,
		@NotNull List<ProtectedPdcTagEntry> seeds
	) {
		ContributionKey key = new ContributionKey(consumer, integrationKey);
		// putIfAbsent makes registration atomic, so with concurrent calls for one key only one
		// stores its seeds and triggers listeners; List.copyOf throws on null elements before
		// anything is stored.
		if (REGISTERED.putIfAbsent(key, List.copyOf(seeds)) != null) {
			return false;
		}
		notifyReloadListeners(consumer);
		return true;
	}

	/**
	 * Collect all registered contributions for a consumer as one merged list.
	 */
	public static @NotNull List<ProtectedPdcTagEntry> collect(@NotNull Consumer consumer) {
		List<ProtectedPdcTagEntry> merged = new ArrayList<>();
		for (Map.Entry<ContributionKey, List<ProtectedPdcTagEntry>> entry : REGISTERED.entrySet()) {
			if (entry.getKey().consumer() == consumer) {
				merged.addAll(entry.getValue());
			}
		}
		return List.copyOf(merged);
	}

	public static void addReloadListener(@NotNull Consumer consumer, @NotNull Runnable reload) {
		// Adding a listener does not replay earlier registrations; it only runs on later new ones.
		RELOAD_LISTENERS.computeIfAbsent(consumer, ignored -> new CopyOnWriteArrayList<>()).add(reload);
	}

	public static void resetForTests() {
		REGISTERED.clear();
		RELOAD_LISTENERS.clear();
	}

	private static void notifyReloadListeners(@NotNull Consumer consumer) {
		CopyOnWriteArrayList<Runnable> listeners = RELOAD_LISTENERS.get(consumer);
		if (listeners == null) {
			return;
		}
		for (Runnable listener : listeners) {
			listener.run();
		}
	}

	private record ContributionKey(
		@NotNull Consumer consumer,
		@NotNull String integrationKey
	) {
	}
}
