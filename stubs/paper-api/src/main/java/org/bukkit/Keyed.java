// Stand-in for the Paper server API: only what Valtelio uses.
package org.bukkit;

/** Something with a namespaced key. */
public interface Keyed {
    NamespacedKey getKey();
}
