/*
 * Tracks, for one stamp pass on the current thread, the fingerprint each stack instance had when
 * it was recorded, so a later check can skip a stack that has not changed. open() installs a new
 * pass in a thread-local, current() returns it or null outside a pass, and close() clears it.
 */
package com.valrerex.bukkit.item;

import java.util.Arrays;
import java.util.IdentityHashMap;

import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Skips re-stamping stacks whose identity fingerprint is unchanged within one stamp pass.
 */
public final class StampPassDedup implements AutoCloseable {

    private static final ThreadLocal<StampPassDedup> CURRENT = new ThreadLocal<>();

    /** Identity fingerprint recorded per stack instance (keys compared by reference). */
    private final IdentityHashMap<ItemStack, byte[]> stampedFingerprints = new IdentityHashMap<>();

    @NotNull
    public static StampPassDedup open() {
        StampPassDedup pass = new StampPassDedup();
        CURRENT.set(pass);
        return pass;
    }

    @Nullable
    public static StampPassDedup current() {
        return CURRENT.get();
    }

    /**
     * Skips only when this exact instance was recorded and its fingerprint bytes still match; an
     * equal but distinct stack is never skipped.
     */
    public boolean shouldSkip(@NotNull ItemStack stack) {
        byte[] fingerprint = ItemStampLore.identityFingerprintBytes(stack);
        byte[] previous = stampedFingerprints.get(stack);
        return previous != null && Arrays.equals(previous, fingerprint);
    }

    public void record(@NotNull ItemStack stack) {
        stampedFingerprints.put(stack, ItemStampLore.identityFingerprintBytes(stack));
    }

    @Override
    public void close() {
        CURRENT.remove();
    }
}
