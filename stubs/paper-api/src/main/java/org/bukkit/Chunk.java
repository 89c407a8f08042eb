// Stand-in for the Paper server API: only what Valtelio uses.
package org.bukkit;

/** A 16x16 column of the world. */
public interface Chunk {
}
