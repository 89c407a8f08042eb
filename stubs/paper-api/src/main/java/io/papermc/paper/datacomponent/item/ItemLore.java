// Stand-in for the Paper server API: only what Valtelio uses.
package io.papermc.paper.datacomponent.item;

import java.util.List;
import net.kyori.adventure.text.Component;

/** The lines of an item's lore. */
public interface ItemLore {
    List<Component> lines();

    static ItemLore lore(List<? extends Component> lines) {
        List<Component> copy = List.copyOf(lines);
        return () -> copy;
    }
}
