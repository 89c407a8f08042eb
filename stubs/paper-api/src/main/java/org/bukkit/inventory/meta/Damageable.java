// Stand-in for the Paper server API: only what Valtelio uses.
package org.bukkit.inventory.meta;

/** Item data with a damage value. */
public interface Damageable extends ItemMeta {
    boolean hasDamage();

    int getDamage();

    void setDamage(int damage);
}
