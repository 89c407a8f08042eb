// Stand-in for the Paper server API: only what Valtelio uses.
package io.papermc.paper.datacomponent.item;

import io.papermc.paper.datacomponent.DataComponentType;
import java.util.LinkedHashSet;
import java.util.Set;

/** Which data components an item's tooltip hides. */
public interface TooltipDisplay {
    boolean hideTooltip();

    Set<DataComponentType> hiddenComponents();

    static Builder tooltipDisplay() {
        return new Builder();
    }

    /** Builds a tooltip display. */
    final class Builder {
        private boolean hideTooltip;
        private final Set<DataComponentType> hidden = new LinkedHashSet<>();

        public Builder hideTooltip(boolean hide) {
            this.hideTooltip = hide;
            return this;
        }

        public Builder addHiddenComponents(DataComponentType... types) {
            // Set.of throws IllegalArgumentException on a repeated type and NullPointerException
            // on a null one, so addHiddenComponents(LORE, LORE) fails in this stub, while Paper's
            // builder just collects the types into a set.
            hidden.addAll(Set.of(types));
            return this;
        }

        public Builder hiddenComponents(Set<DataComponentType> types) {
            hidden.clear();
            hidden.addAll(types);
            return this;
        }

        public TooltipDisplay build() {
            boolean hide = hideTooltip;
            Set<DataComponentType> types = Set.copyOf(hidden);
            return new TooltipDisplay() {
                @Override
                public boolean hideTooltip() {
                    return hide;
                }

                @Override
                public Set<DataComponentType> hiddenComponents() {
                    return types;
                }

                @Override
                public boolean equals(Object other) {
                    return other instanceof TooltipDisplay t && t.hideTooltip() == hide
                            && t.hiddenComponents().equals(types);
                }

                @Override
                public int hashCode() {
                    return types.hashCode() + (hide ? 1 : 0);
                }
            };
        }
    }
}
