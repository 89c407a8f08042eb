// Stand-in for the Paper server API: only what Valtelio uses.
package org.bukkit.inventory;

import java.util.List;
import java.util.function.Predicate;
import org.bukkit.Material;

/** What a recipe slot accepts. */
public interface RecipeChoice extends Predicate<ItemStack>, Cloneable {
    ItemStack getItemStack();

    RecipeChoice clone();

    @Override
    boolean test(ItemStack stack);

    /** Any stack of one of these types. */
    class MaterialChoice implements RecipeChoice {
        private final List<Material> choices;

        public MaterialChoice(Material... choices) {
            // There is no check for an empty list here, unlike Bukkit, which rejects a
            // MaterialChoice with no choices; an empty one fails only later, in getItemStack.
            this.choices = List.of(choices);
        }

        @Override
        public ItemStack getItemStack() {
            return new ItemStack(choices.get(0));
        }

        @Override
        public MaterialChoice clone() {
            return new MaterialChoice(choices.toArray(new Material[0]));
        }

        @Override
        public boolean test(ItemStack stack) {
            return stack != null && choices.contains(stack.getType());
        }
    }

    /** A stack similar to one of these. */
    class ExactChoice implements RecipeChoice {
        private final List<ItemStack> choices;

        public ExactChoice(ItemStack... choices) {
            this.choices = List.of(choices).stream().map(ItemStack::clone).toList();
        }

        @Override
        public ItemStack getItemStack() {
            return choices.get(0).clone();
        }

        @Override
        public ExactChoice clone() {
            return new ExactChoice(choices.toArray(new ItemStack[0]));
        }

        @Override
        public boolean test(ItemStack stack) {
            return choices.stream().anyMatch(choice -> choice.isSimilar(stack));
        }
    }
}
