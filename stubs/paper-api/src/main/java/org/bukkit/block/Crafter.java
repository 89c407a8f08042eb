// Stand-in for the Paper server API: only what Valtelio uses.
package org.bukkit.block;

/** The crafter block's state. */
public interface Crafter extends Container {
}
