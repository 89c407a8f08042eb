// Stand-in for the Paper server API: only what Valtelio uses.
package org.bukkit.inventory;

/** A player's inventory: 36 storage slots (0-8 the hotbar), armour and the off hand. */
public interface PlayerInventory extends Inventory {
    ItemStack getItemInMainHand();

    void setItemInMainHand(ItemStack item);

    ItemStack getItemInOffHand();

    void setItemInOffHand(ItemStack item);

    ItemStack getItem(EquipmentSlot slot);

    int getHeldItemSlot();

    void setHeldItemSlot(int slot);
}
