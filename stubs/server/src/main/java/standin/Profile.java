// Stand-in for the Paper server: a game profile. Not the real server.
package standin;

import com.destroystokyo.paper.profile.PlayerProfile;
import com.destroystokyo.paper.profile.ProfileProperty;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

/** A profile's id, name and properties. */
final class Profile implements PlayerProfile {
    private final UUID id;
    private final String name;
    private final Set<ProfileProperty> properties = new LinkedHashSet<>();

    Profile(UUID id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public UUID getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Set<ProfileProperty> getProperties() {
        return properties;
    }

    @Override
    public void setProperty(ProfileProperty property) {
        properties.removeIf(p -> p.getName().equals(property.getName()));
        properties.add(property);
    }
}
