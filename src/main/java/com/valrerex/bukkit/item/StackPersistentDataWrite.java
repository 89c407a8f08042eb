/*
 * Sets, removes and reads string PDC entries on non-air stacks. Writes first edit the stack's
 * container directly and fall back to editMeta only if that throws, and then only when
 * ItemStampIdentityPolicy allows plugin data writes. Otherwise the change is dropped silently.
 * Reads try the container view first, then ItemMeta.
 */
package com.valrerex.bukkit.item;

import io.papermc.paper.persistence.PersistentDataContainerView;

import java.util.function.Consumer;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** PDC write/remove/read that skips air and falls back to ItemMeta when the container view cannot be used. */
public final class StackPersistentDataWrite {

    private StackPersistentDataWrite() {}

    public static void setString(
            @NotNull final ItemStack stack,
            @NotNull final NamespacedKey key,
            @NotNull final String value) {
        if (stack.getType().isAir()) {
            return;
        }
        // tryEditView returns true only when editPersistentDataContainer finished without
        // throwing, and success ends the call so the meta path never runs as well.
        if (tryEditView(stack, pdc -> pdc.set(key, PersistentDataType.STRING, value))) {
            return;
        }
        // When the direct edit failed and the policy refuses, nothing is written and the caller
        // gets no signal.
        if (!ItemStampIdentityPolicy.mayWritePluginPersistentData(stack)) {
            return;
        }
        stack.editMeta(meta -> meta.getPersistentDataContainer().set(key, PersistentDataType.STRING, value));
    }

    public static void remove(@NotNull final ItemStack stack, @NotNull final NamespacedKey key) {
        if (stack.getType().isAir()) {
            return;
        }
        if (tryEditView(stack, pdc -> pdc.remove(key))) {
            return;
        }
        if (!ItemStampIdentityPolicy.mayWritePluginPersistentData(stack)) {
            return;
        }
        stack.editMeta(meta -> meta.getPersistentDataContainer().remove(key));
    }

    @Nullable
    public static String getString(@NotNull final ItemStack stack, @NotNull final NamespacedKey key) {
        if (stack.getType().isAir()) {
            return null;
        }
        // A view without the key, or one that throws, falls through to the ItemMeta read.
        try {
            PersistentDataContainerView view = stack.getPersistentDataContainer();
            if (view != null && view.has(key, PersistentDataType.STRING)) {
                return view.get(key, PersistentDataType.STRING);
            }
        } catch (RuntimeException ignored) {
            // fall through to ItemMeta
        }
        if (!stack.hasItemMeta()) {
            return null;
        }
        ItemMeta meta = stack.getItemMeta();
        if (meta == null || !meta.getPersistentDataContainer().has(key, PersistentDataType.STRING)) {
            return null;
        }
        return meta.getPersistentDataContainer().get(key, PersistentDataType.STRING);
    }

    /**
     * NoSuchMethodError is an Error rather than a RuntimeException, so it needs its own catch.
     * Every other RuntimeException also counts as failure and sends the caller to the meta path.
     */
    private static boolean tryEditView(
            @NotNull final ItemStack stack, @NotNull final Consumer<PersistentDataContainer> edit) {
        try {
            stack.editPersistentDataContainer(edit);
            return true;
        } catch (UnsupportedOperationException | NoSuchMethodError ignored) {
            return false;
        } catch (RuntimeException ignored) {
            return false;
        }
    }
}
