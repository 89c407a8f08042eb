// Stand-in for the Paper server API: only what Valtelio uses.
package com.destroystokyo.paper.profile;

import java.util.Set;
import java.util.UUID;

/** A player's game profile: id, name and properties such as skin textures. */
public interface PlayerProfile {
    UUID getId();

    String getName();

    Set<ProfileProperty> getProperties();

    void setProperty(ProfileProperty property);
}
