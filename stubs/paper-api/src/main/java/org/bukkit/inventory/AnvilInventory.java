// Stand-in for the Paper server API: only what Valtelio uses.
package org.bukkit.inventory;

/** An anvil's three slots: first, second and result. */
public interface AnvilInventory extends Inventory {
    void setFirstItem(ItemStack item);

    void setSecondItem(ItemStack item);
}
