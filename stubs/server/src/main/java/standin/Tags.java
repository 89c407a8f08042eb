// Stand-in for the Paper server: block tags over the stand-in's materials. Not the real server.
package standin;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;
import org.bukkit.Tag;

/** A few of the game's block tags. */
final class Tags {
    private Tags() {
    }

    static <T extends Keyed> Iterable<Tag<T>> all(String registry, Class<T> type) {
        return new ArrayList<>();
    }

    static <T extends Keyed> Tag<T> get(String registry, NamespacedKey key, Class<T> type) {
        return null;
    }
}
