/*
 * Wraps a pass in optional open and close hooks: open runs the open hook at once and returns a
 * scope whose close runs the close hook, so try-with-resources brackets the work. noop returns one
 * shared instance with no hook.
 */
package com.valrerex.bukkit.schedule;

import org.jetbrains.annotations.Nullable;

/**
 * Optional scope opened while flushing one coalesced batch (host-specific close hooks).
 */
public final class CoalescedPassScope implements AutoCloseable {
    private static final CoalescedPassScope NOOP = new CoalescedPassScope(null);

    @Nullable
    private final Runnable closeHook;

    private CoalescedPassScope(@Nullable Runnable closeHook) {
        this.closeHook = closeHook;
    }

    public static CoalescedPassScope open(@Nullable Runnable openHook, @Nullable Runnable closeHook) {
        if (openHook != null) {
            openHook.run();
        }
        return new CoalescedPassScope(closeHook);
    }

    public static CoalescedPassScope noop() {
        return NOOP;
    }

    @Override
    public void close() {
        if (closeHook != null) {
            closeHook.run();
        }
    }
}
