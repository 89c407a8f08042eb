// Stand-in for the Paper server API: only what Valtelio uses.
package org.bukkit;

/** Whether a ray trace stops at fluids. */
public enum FluidCollisionMode {
    NEVER
}
