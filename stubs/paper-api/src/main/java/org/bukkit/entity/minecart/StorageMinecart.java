// Stand-in for the Paper server API: only what Valtelio uses.
package org.bukkit.entity.minecart;

import org.bukkit.entity.Entity;
import org.bukkit.inventory.InventoryHolder;

/** A minecart with a chest. */
public interface StorageMinecart extends Entity, InventoryHolder {
}
