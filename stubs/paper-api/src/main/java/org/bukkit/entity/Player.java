// Stand-in for the Paper server API: only what Valtelio uses.
package org.bukkit.entity;

import net.kyori.adventure.text.Component;
import org.bukkit.FluidCollisionMode;
import org.bukkit.plugin.Plugin;
import org.bukkit.util.RayTraceResult;

/** A player on the server. */
public interface Player extends HumanEntity, org.bukkit.OfflinePlayer {
    void updateInventory();

    boolean isSneaking();

    org.bukkit.inventory.InventoryView openAnvil(org.bukkit.Location location, boolean force);

    void sendActionBar(Component message);

    void showEntity(Plugin plugin, Entity entity);

    boolean canSee(Entity entity);

    RayTraceResult rayTraceBlocks(double maxDistance, FluidCollisionMode fluidCollisionMode);
}
