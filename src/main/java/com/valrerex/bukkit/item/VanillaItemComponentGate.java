package com.valrerex.bukkit.item;

import io.papermc.paper.datacomponent.DataComponentTypes;

import java.util.Objects;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.jetbrains.annotations.NotNull;

/**
 * Compares vanilla Minecraft item components against the defaults of the item's material.
 */
public final class VanillaItemComponentGate {

    private VanillaItemComponentGate() {
    }

    /**
     * True when a non-default vanilla identity component is present (e.g. component {@code item_model}).
     */
    public static boolean hasNonVanillaItemModel(@NotNull ItemStack stack) {
        if (stack.getType().isAir()) {
            return false;
        }
        // A fresh one-item stack of the same material supplies the default components to compare
        // against.
        ItemStack vanilla = new ItemStack(stack.getType(), 1);
        // An item_model equal to the material default does not count. Any model on a material
        // without a default does.
        if (stack.hasData(DataComponentTypes.ITEM_MODEL)) {
            if (!vanilla.hasData(DataComponentTypes.ITEM_MODEL)) {
                return true;
            }
            return !Objects.equals(
                    stack.getData(DataComponentTypes.ITEM_MODEL),
                    vanilla.getData(DataComponentTypes.ITEM_MODEL)
            );
        }
        // Fallback to the item meta when the component is not set.
        ItemMeta meta = stack.getItemMeta();
        // Meta is consulted only when the item_model component is absent.
        if (meta != null && meta.hasItemModel()) {
            ItemMeta vanillaMeta = vanilla.getItemMeta();
            if (vanillaMeta == null || !vanillaMeta.hasItemModel()) {
                return true;
            }
            return !Objects.equals(meta.getItemModel(), vanillaMeta.getItemModel());
        }
        return false;
    }

    /**
     * Unset {@code minecraft:item_model} when it matches the material's default.
     */
    public static void clearRedundantDefaultItemModel(@NotNull ItemStack stack) {
        // Removes the component only when it equals the default. Custom models, and materials
        // without a default, are left unchanged.
        if (!stack.hasData(DataComponentTypes.ITEM_MODEL)) {
            return;
        }
        ItemStack vanilla = new ItemStack(stack.getType(), 1);
        if (!vanilla.hasData(DataComponentTypes.ITEM_MODEL)) {
            return;
        }
        if (Objects.equals(
                stack.getData(DataComponentTypes.ITEM_MODEL),
                vanilla.getData(DataComponentTypes.ITEM_MODEL)
        )) {
            stack.unsetData(DataComponentTypes.ITEM_MODEL);
        }
    }
}
