package com.valrerex.bukkit.dispatch;

/**
 * How a {@link PlayerWorkEvent} is scheduled after Bukkit dispatch.
 */
public enum DispatchTiming {
    /** Run on the current event thread. */
    SYNC,
    /** Coalesced; run on the next tick. */
    COALESCED_NEXT_TICK,
    /** Coalesced; run without waiting for the next tick. */
    COALESCED_IMMEDIATE
}
