// Stand-in for the Paper server API: only what Valtelio uses.
package org.bukkit.entity;

import org.bukkit.util.Transformation;

/** An entity that only displays something. */
public interface Display extends Entity {
    void setTransformation(Transformation transformation);

    void setBrightness(Brightness brightness);

    /** Fixed block and sky light levels, 0 to 15. */
    record Brightness(int blockLight, int skyLight) {
        public Brightness {
            if (blockLight < 0 || blockLight > 15 || skyLight < 0 || skyLight > 15) {
                throw new IllegalArgumentException("Light levels must be 0..15");
            }
        }
    }
}
