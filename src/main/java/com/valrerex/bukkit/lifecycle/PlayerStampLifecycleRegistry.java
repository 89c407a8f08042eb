/*
 * Maps player UUIDs to lifecycle objects and creates one lazily on first lookup. remove and clear
 * reset each lifecycle's state as they drop it, so a caller still holding a reference sees it
 * emptied.
 */
package com.valrerex.bukkit.lifecycle;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;

public final class PlayerStampLifecycleRegistry {

    private final Map<UUID, PlayerStampLifecycle> lifecycles = new ConcurrentHashMap<>();

    @NotNull
    public PlayerStampLifecycle getOrCreate(@NotNull UUID playerId) {
        return lifecycles.computeIfAbsent(playerId, ignored -> new PlayerStampLifecycle());
    }

    public void remove(@NotNull UUID playerId) {
        PlayerStampLifecycle lifecycle = lifecycles.remove(playerId);
        if (lifecycle != null) {
            lifecycle.clear();
        }
    }

    public void clear() {
        lifecycles.values().forEach(PlayerStampLifecycle::clear);
        lifecycles.clear();
    }
}
