package com.valrerex.bukkit.inventory;

import org.bukkit.block.BlockState;
import org.bukkit.block.DoubleChest;
import org.bukkit.entity.minecart.StorageMinecart;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.jetbrains.annotations.NotNull;

/**
 * Client-known inventory classification for custom item stamping.
 * Ender-chest slots and world-backed {@code CHEST}, {@code BARREL}, and {@code SHULKER_BOX}
 * inventories may be stamped; other container types may not.
 */
public final class ContainerInventoryKinds {

    private ContainerInventoryKinds() {}

    /**
     * Ender chest always qualifies. Chest, barrel and shulker box qualify only when a block,
     * double chest or storage minecart holds them. Every other top-inventory type is refused.
     */
    public static boolean mayStampTopInventory(@NotNull InventoryView view) {
        Inventory top = view.getTopInventory();
        return switch (top.getType()) {
            case ENDER_CHEST -> true;
            case CHEST, BARREL, SHULKER_BOX -> isWorldBackedHolder(top);
            default -> false;
        };
    }

    private static boolean isWorldBackedHolder(@NotNull Inventory inventory) {
        InventoryHolder holder = inventory.getHolder();
        // A null holder or any other holder type fails every instanceof test here and yields
        // false.
        if (holder instanceof BlockState || holder instanceof DoubleChest) {
            return true;
        }
        return holder instanceof StorageMinecart;
    }
}
