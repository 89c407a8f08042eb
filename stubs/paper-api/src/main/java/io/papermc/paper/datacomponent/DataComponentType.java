// Stand-in for the Paper server API: only what Valtelio uses.
package io.papermc.paper.datacomponent;

import net.kyori.adventure.key.Key;
import org.bukkit.Keyed;

/** A kind of item data component, such as {@code minecraft:custom_name}. */
public interface DataComponentType extends Keyed {
    /** A component that carries a value of type {@code T}. */
    interface Valued<T> extends DataComponentType {
    }

    /** A component that is only present or absent. */
    interface NonValued extends DataComponentType {
    }

    default Key key() {
        return getKey();
    }
}
