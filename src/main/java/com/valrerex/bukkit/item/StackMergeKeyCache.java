/*
 * Memoizes StackMergeKey per stack object on the current thread between begin and end; outside
 * that window, of computes a fresh key on every call. Lookups go by object identity, so an equal
 * but distinct stack gets its own entry. A stack changed inside the window keeps the key computed
 * before the change.
 */
package com.valrerex.bukkit.item;

import java.util.IdentityHashMap;

import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

/** Thread-local memo for {@link StackMergeKey}, active between {@link #begin()} and {@link #end()}. */
public final class StackMergeKeyCache {

    private static final ThreadLocal<IdentityHashMap<ItemStack, StackMergeKey>> ACTIVE = new ThreadLocal<>();

    private StackMergeKeyCache() {}

    public static void begin() {
        ACTIVE.set(new IdentityHashMap<>());
    }

    public static void end() {
        ACTIVE.remove();
    }

    @NotNull
    public static StackMergeKey of(@NotNull final ItemStack stack) {
        IdentityHashMap<ItemStack, StackMergeKey> cache = ACTIVE.get();
        if (cache == null) {
            return StackMergeKey.of(stack);
        }
        return cache.computeIfAbsent(stack, StackMergeKey::of);
    }
}
