// Stand-in for the Paper server API: only what Valtelio uses.
package org.bukkit.inventory.meta;

import com.destroystokyo.paper.profile.PlayerProfile;

/** Item data of a player head. */
public interface SkullMeta extends ItemMeta {
    void setPlayerProfile(PlayerProfile profile);
}
