/*
 * Registers a shaped recipe with DiscoverableRecipeRegistration on a running server. It then tries
 * a shapeless recipe under the same key and checks that the refusal leaves the first recipe as the
 * only one under that key. The plug-in's logger is passed to both calls.
 */
package com.valrerex.bukkit.recipe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valrerex.bukkit.LibraryServer;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.bukkit.Keyed;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.ShapelessRecipe;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J20e: another plug-in adds its crafting recipes to the running server. */
class DiscoverableRecipeRegistrationIT {
    @TempDir
    Path root;

    @Test
    void recipesJoinTheServerAndATakenKeyIsRefused() {
        try (LibraryServer server = LibraryServer.start(root)) {
            Logger logger = server.plugin.getLogger();
            // The key is namespaced by the test plug-in, and both recipes use it.
            NamespacedKey key = new NamespacedKey(server.plugin, "gold_block");
            ShapedRecipe block = new ShapedRecipe(key, new ItemStack(Material.GOLD_BLOCK))
                    .shape("##", "##").setIngredient('#', Material.GOLD_INGOT);
            assertTrue(DiscoverableRecipeRegistration.addDiscoverableRecipe(block, logger));
            // The server hands back the very object that was registered.
            assertSame(block, server.server.getRecipe(key));

            ShapelessRecipe again = new ShapelessRecipe(key, new ItemStack(Material.GOLD_INGOT, 4))
                    .addIngredient(new RecipeChoice.MaterialChoice(Material.GOLD_BLOCK));
            assertFalse(DiscoverableRecipeRegistration.addServerRecipe(again, logger), "the key is taken");
            assertSame(block, server.server.getRecipe(key));
            List<NamespacedKey> keys = new ArrayList<>();
            // Walking every server recipe and counting this key shows the refused recipe was not
            // added alongside the first; on failure the message lists all keys.
            server.server.recipeIterator().forEachRemaining(recipe -> keys.add(((Keyed) recipe).getKey()));
            assertEquals(1, keys.stream().filter(key::equals).count(), keys.toString());
        }
    }
}
