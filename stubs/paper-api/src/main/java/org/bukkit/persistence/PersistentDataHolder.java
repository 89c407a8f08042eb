// Stand-in for the Paper server API: only what Valtelio uses.
package org.bukkit.persistence;

/** Something that carries persistent data. */
public interface PersistentDataHolder {
    PersistentDataContainer getPersistentDataContainer();
}
