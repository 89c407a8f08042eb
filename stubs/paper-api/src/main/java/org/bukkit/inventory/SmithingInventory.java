// Stand-in for the Paper server API: only what Valtelio uses.
package org.bukkit.inventory;

/** A smithing table's slots. */
public interface SmithingInventory extends Inventory {
    Recipe getRecipe();
}
