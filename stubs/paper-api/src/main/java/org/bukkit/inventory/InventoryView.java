// Stand-in for the Paper server API: only what Valtelio uses.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

/**
 * What a player sees while a menu is open: the top inventory above the player's own. Raw slots
 * count the top inventory first, then the bottom one.
 */
public interface InventoryView {
    int OUTSIDE = -999;

    Inventory getTopInventory();

    Inventory getBottomInventory();

    HumanEntity getPlayer();

    void setTitle(String title);

    int countSlots();

    /** The inventory that holds a raw slot, or null outside both. */
    default Inventory getInventory(int rawSlot) {
        if (rawSlot < 0 || rawSlot >= countSlots()) {
            return null;
        }
        return rawSlot < getTopInventory().getSize() ? getTopInventory() : getBottomInventory();
    }

    /** The slot inside its own inventory that a raw slot stands for. */
    default int convertSlot(int rawSlot) {
        int topSize = getTopInventory().getSize();
        if (rawSlot < topSize) {
            return rawSlot;
        }
        int slot = rawSlot - topSize;
        // The player's rows show storage 9-35 first, then the hotbar 0-8.
        return slot >= 27 ? slot - 27 : slot + 9;
    }

    default ItemStack getItem(int rawSlot) {
        Inventory inventory = getInventory(rawSlot);
        return inventory == null ? null : inventory.getItem(convertSlot(rawSlot));
    }

    default void setItem(int rawSlot, ItemStack item) {
        Inventory inventory = getInventory(rawSlot);
        if (inventory != null) {
            inventory.setItem(convertSlot(rawSlot), item);
        }
    }

    default ItemStack getCursor() {
        return getPlayer().getItemOnCursor();
    }
}
