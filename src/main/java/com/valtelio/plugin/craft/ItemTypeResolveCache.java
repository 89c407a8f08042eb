/*
 * Caches fingerprint bytes for one crafting cycle on the current thread. begin installs a new
 * cache as the thread's active one, ItemTypeId looks it up through active, and close detaches it.
 */
package com.valtelio.plugin.craft;

import java.util.IdentityHashMap;
import java.util.function.Supplier;

import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Per-crafting-cycle fingerprint cache (keyed by matrix stack identity). */
public final class ItemTypeResolveCache {

    private static final ThreadLocal<ItemTypeResolveCache> ACTIVE = new ThreadLocal<ItemTypeResolveCache>();

    /**
     * IdentityHashMap keys on the stack reference, so two equal but separate stacks are each
     * fingerprinted once.
     */
    private final IdentityHashMap<ItemStack, byte[]> fingerprints =
            new IdentityHashMap<ItemStack, byte[]>();

    @NotNull
    public static ItemTypeResolveCache begin() {
        ItemTypeResolveCache cache = new ItemTypeResolveCache();
        ACTIVE.set(cache);
        return cache;
    }

    @Nullable
    public static ItemTypeResolveCache active() {
        return ACTIVE.get();
    }

    public byte[] fingerprint(@NotNull ItemStack stack, @NotNull Supplier<byte[]> compute) {
        // If compute returns null, nothing is stored, so that stack is computed again on its next
        // lookup.
        return fingerprints.computeIfAbsent(stack, ignored -> compute.get());
    }

    void close() {
        ACTIVE.remove();
    }
}
