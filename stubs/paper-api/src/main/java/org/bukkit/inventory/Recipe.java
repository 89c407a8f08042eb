// Stand-in for the Paper server API: only what Valtelio uses.
package org.bukkit.inventory;

/** A server recipe. */
public interface Recipe {
    ItemStack getResult();
}
