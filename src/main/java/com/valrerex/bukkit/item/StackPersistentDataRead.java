/*
 * Lists a stack's PDC keys from its PersistentDataContainerView, or from ItemMeta when the view
 * yields nothing. Stacks that require component-safe edits never reach the ItemMeta path. The
 * namespace, tag and first-namespace checks all go through this one listing, and failures while
 * listing keys on either path give an empty list instead of an exception.
 */
package com.valrerex.bukkit.item;

import io.papermc.paper.persistence.PersistentDataContainerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** PDC key reads that prefer the stack's container view and fall back to ItemMeta. */
public final class StackPersistentDataRead {

    private StackPersistentDataRead() {}

    @NotNull
    public static List<NamespacedKey> keys(@NotNull final ItemStack stack) {
        // An empty view and a view that threw both fall through to ItemMeta, so an exception in
        // the view does not hide keys held in the meta.
        List<NamespacedKey> fromView = keysFromView(stack);
        if (!fromView.isEmpty()) {
            return fromView;
        }
        if (ItemStampIdentityPolicy.requiresComponentSafeEdits(stack)) {
            return List.of();
        }
        if (!stack.hasItemMeta()) {
            return List.of();
        }
        ItemMeta meta = stack.getItemMeta();
        if (meta == null) {
            return List.of();
        }
        return SafePersistentData.keys(meta.getPersistentDataContainer());
    }

    public static boolean hasNamespace(@NotNull final ItemStack stack, @NotNull final String namespace) {
        // Only the namespace is compared, ignoring case: "MyPlugin" matches a key under
        // "myplugin".
        String normalized = namespace.toLowerCase(Locale.ROOT);
        for (NamespacedKey key : keys(stack)) {
            if (normalized.equals(key.getNamespace().toLowerCase(Locale.ROOT))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Unparseable tag text returns false instead of throwing, and matching uses
     * NamespacedKey.equals on the whole key.
     */
    public static boolean hasTag(@NotNull final ItemStack stack, @NotNull final String namespacedTag) {
        NamespacedKey parsed = parseNamespacedKey(namespacedTag);
        if (parsed == null) {
            return false;
        }
        for (NamespacedKey key : keys(stack)) {
            if (key.equals(parsed)) {
                return true;
            }
        }
        return false;
    }

    @Nullable
    public static String firstNamespace(@NotNull final ItemStack stack) {
        // Returns on the first key, so the result depends on the order of the listing; null when
        // there are no keys.
        for (NamespacedKey key : keys(stack)) {
            return key.getNamespace().toLowerCase(Locale.ROOT);
        }
        return null;
    }

    @NotNull
    private static List<NamespacedKey> keysFromView(@NotNull final ItemStack stack) {
        try {
            PersistentDataContainerView view = stack.getPersistentDataContainer();
            if (view == null || view.isEmpty()) {
                return List.of();
            }
            // Copies the keys so the caller gets a list of its own.
            return new ArrayList<>(view.getKeys());
        } catch (RuntimeException ignored) {
            return List.of();
        }
    }

    @NotNull
    static List<NamespacedKey> keysFromContainer(@NotNull final PersistentDataContainer pdc) {
        return SafePersistentData.keys(pdc);
    }

    @Nullable
    static NamespacedKey parseNamespacedKey(@NotNull final String raw) {
        // Needs a colon with text on both sides: "a:b" parses, while ":b", "a:" and "ab" give
        // null. Only the first colon splits, so "a:b:c" reaches the constructor as key "b:c". Any
        // text the constructor rejects also gives null.
        int colon = raw.indexOf(':');
        if (colon <= 0 || colon >= raw.length() - 1) {
            return null;
        }
        try {
            return new NamespacedKey(raw.substring(0, colon), raw.substring(colon + 1));
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }
}
