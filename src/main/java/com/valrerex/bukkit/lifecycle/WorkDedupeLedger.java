/*
 * Maps each player UUID to a lazily created AcquirePrepLedger, so repeated lookups return the same
 * ledger until clearPlayer or clear drops it and the next lookup starts an empty one.
 */
package com.valrerex.bukkit.lifecycle;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;

/**
 * Per-player dedupe ledgers (acquire prep).
 */
public final class WorkDedupeLedger {

    private final Map<UUID, AcquirePrepLedger> acquirePrepByPlayer = new ConcurrentHashMap<>();

    @NotNull
    public AcquirePrepLedger acquirePrep(@NotNull UUID playerId) {
        return acquirePrepByPlayer.computeIfAbsent(playerId, ignored -> new AcquirePrepLedger());
    }

    public void clearPlayer(@NotNull UUID playerId) {
        acquirePrepByPlayer.remove(playerId);
    }

    public void clear() {
        acquirePrepByPlayer.clear();
    }
}
