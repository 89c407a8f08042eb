/*
 * Checks RecipeAsciiRenderer, which turns a shaped or shapeless recipe into text lines, and
 * RecipeChatText, which styles each line as a chat component. It also checks
 * RecipeGuideChestRenderer, which lays a shapeless recipe out in a chest. The lines run: a
 * heading, a kind line, a blank, the grid or ingredient list, a blank, an optional legend and the
 * result line.
 */
package com.valrerex.bukkit.text;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.valrerex.bukkit.LibraryServer;
import com.valrerex.bukkit.gui.guide.RecipeGuideChestRenderer;

import io.papermc.paper.datacomponent.DataComponentTypes;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J20b: another plug-in's recipe previews as text lines, those lines as chat components, and in a guide chest. */
class RecipeTextIT {
    @Test
    void shapedGridShowsFirstLettersAndOnlyItsRowsTakeTheUniformFont() {
        // Insertion order is kept, so the legend lists C before X.
        Map<Character, String> keys = new LinkedHashMap<>();
        keys.put('C', "Coal");
        keys.put('X', " ");
        // Each cell shows the first letter of its ingredient name. A space in the shape shows "·",
        // while X, whose name is blank, and Q, which has no entry, both show "?". The result line
        // omits the amount of 3.
        List<String> lines = RecipeAsciiRenderer.renderShaped("Ladder", List.of("C C", "CXC", "CQC"), keys,
                new ItemStack(Material.LADDER, 3));
        assertEquals(List.of("--- Ladder ---", "Shaped crafting grid", "", "[C] [·] [C]", "[C] [?] [C]",
                "[C] [?] [C]", "", "C=Coal  X= ", "=> Ladder"), lines);

        // Only the three grid rows get the uniform font.
        assertEquals(lines.subList(3, 6), lines.stream()
                .filter(line -> RecipeChatText.UNIFORM_FONT.equals(RecipeChatText.line(line).font())).toList());
        Component row = RecipeChatText.line(lines.get(3));
        // Italic is set off explicitly, the heading is grey and a blank line becomes an empty
        // component.
        assertEquals(TextDecoration.State.FALSE, row.decoration(TextDecoration.ITALIC));
        assertEquals(NamedTextColor.GRAY, RecipeChatText.line(lines.get(0)).color());
        assertEquals(Component.empty(), RecipeChatText.line(lines.get(2)));
    }

    @Test
    void shapelessAddsUpStacksOfOneNameInFirstSeenOrder() {
        ItemStack dust = new ItemStack(Material.GLOWSTONE);
        dust.setData(DataComponentTypes.CUSTOM_NAME, Component.text("Star Dust"));
        // One coal and two more add up to 3x Coal, listed first because it was seen first, and the
        // renamed stack shows its custom name. No legend appears, and the result line again shows
        // only the type name.
        List<String> lines = RecipeAsciiRenderer.renderShapeless("Star Torch",
                List.of(new ItemStack(Material.COAL), dust, new ItemStack(Material.COAL, 2)),
                new ItemStack(Material.TORCH, 4));
        assertEquals(List.of("--- Star Torch ---", "Shapeless — any grid slots", "", "3x Coal", "1x Star Dust", "",
                "=> Torch"), lines);
    }

    @Test
    void aGuideChestShowsFiveShapelessIngredientsLeftOfTheArrow(@TempDir Path root) {
        try (LibraryServer server = LibraryServer.start(root)) {
            Inventory chest = server.server.createInventory(null, 54, "Guide");
            List<Material> types = List.of(Material.COAL, Material.STONE, Material.DIRT, Material.SAND, Material.GRAVEL);
            // Slots 18 to 24 form one row of the 54-slot chest: the five ingredients, then the
            // arrow stack, then the result.
            RecipeGuideChestRenderer.paintShapeless(chest, types.stream().map(ItemStack::new).toList(),
                    new ItemStack(Material.TORCH), new ItemStack(Material.ARROW));
            List<Material> row = new ArrayList<>();
            for (int slot = 18; slot <= 24; slot++) {
                row.add(chest.getItem(slot).getType());
            }
            assertEquals(List.of(Material.COAL, Material.STONE, Material.DIRT, Material.SAND, Material.GRAVEL,
                    Material.ARROW, Material.TORCH), row);
        }
    }
}
