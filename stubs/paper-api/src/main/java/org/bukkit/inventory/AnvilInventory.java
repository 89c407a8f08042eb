// Stand-in for the Paper server API: only what Valtelio uses.
package org.bukkit.inventory;

/** An anvil's three slots: first, second and result. */
public interface AnvilInventory extends Inventory {
    ItemStack getFirstItem();

    void setFirstItem(ItemStack item);

    ItemStack getSecondItem();

    void setSecondItem(ItemStack item);

    ItemStack getResult();

    void setResult(ItemStack result);
}
