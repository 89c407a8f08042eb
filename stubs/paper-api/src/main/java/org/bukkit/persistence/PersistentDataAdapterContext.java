// Stand-in for the Paper server API: only what Valtelio uses.
package org.bukkit.persistence;

/** Context handed to persistent data types while converting. */
public interface PersistentDataAdapterContext {
}
