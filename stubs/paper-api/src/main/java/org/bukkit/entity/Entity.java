// Stand-in for the Paper server API: only what Valtelio uses.
package org.bukkit.entity;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.World;

/** Something in a world that is not a block. */
public interface Entity {
    UUID getUniqueId();

    Location getLocation();

    World getWorld();

    boolean isValid();

    void remove();

    void setPersistent(boolean persistent);

    void setVisibleByDefault(boolean visible);

    boolean isVisibleByDefault();

    void setGravity(boolean gravity);

    void setInvulnerable(boolean invulnerable);

    void setSilent(boolean silent);
}
