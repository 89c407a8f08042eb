/*
 * Produces plain-text recipe previews as new lists of lines, each with a title banner and a
 * closing "=> result" line. Shapeless recipes list summed ingredient counts. Shaped recipes render
 * bracketed grid rows followed by a legend. Item names come from ItemDisplayNames.visibleName.
 * isGridLine lets chat formatting recognise bracketed rows.
 */
package com.valrerex.bukkit.text;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Plain-text crafting-grid previews built from bracketed cells.
 */
public final class RecipeAsciiRenderer {

    private RecipeAsciiRenderer() {
    }

    /**
     * The test only checks that both bracket characters appear somewhere in the line.
     */
    public static boolean isGridLine(@Nullable String line) {
        if (line == null || line.isBlank()) {
            return false;
        }
        return line.contains("[") && line.contains("]");
    }

    @NotNull
    public static List<String> renderShapeless(@NotNull String title,
                                               @NotNull List<ItemStack> ingredients,
                                               @NotNull ItemStack result) {
        List<String> lines = new ArrayList<>();
        lines.add("--- " + title + " ---");
        lines.add("Shapeless \u2014 any grid slots");
        lines.add("");
        // LinkedHashMap keeps first-seen order, and stacks with the same visible name merge. For
        // example, amounts 1 and 2 of "Iron ingot" print as "3x Iron ingot".
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (ItemStack stack : ingredients) {
            String label = ingredientLabel(stack);
            counts.merge(label, stack.getAmount(), Integer::sum);
        }
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            lines.add(entry.getValue() + "x " + entry.getKey());
        }
        lines.add("");
        lines.add("=> " + plainName(result));
        return lines;
    }

    @NotNull
    public static List<String> renderShaped(@NotNull String title,
                                            @NotNull List<String> pattern,
                                            @NotNull Map<Character, String> keyLabels,
                                            @NotNull ItemStack result) {
        List<String> lines = new ArrayList<>();
        lines.add("--- " + title + " ---");
        lines.add("Shaped crafting grid");
        lines.add("");
        // Blank lines around the grid separate it from the header and the legend.
        appendPattern(lines, pattern, keyLabels);
        lines.add("");
        lines.add(legend(keyLabels));
        lines.add("=> " + plainName(result));
        return lines;
    }

    /** Appends one line per pattern row using {@code [x] } cells and {@code [·]} for air. */
    public static void appendPattern(@NotNull List<String> lines,
                                     @NotNull List<String> pattern,
                                     @NotNull Map<Character, String> keyLabels) {
        for (String row : pattern) {
            lines.add(renderPatternRow(row, keyLabels));
        }
    }

    @NotNull
    public static String renderPatternRow(@NotNull String row,
                                          @NotNull Map<Character, String> keyLabels) {
        StringBuilder rendered = new StringBuilder();
        for (int i = 0; i < row.length(); i++) {
            char cell = row.charAt(i);
            if (i > 0) {
                rendered.append(' ');
            }
            if (cell == ' ') {
                rendered.append("[\u00b7]");
            } else {
                String label = keyLabels.get(cell);
                // A key with no label, or a blank one, shows '?'. Two labels with the same first
                // letter show the same symbol, and the legend then lists both.
                char symbol = label != null && !label.isBlank() ? label.charAt(0) : '?';
                rendered.append('[').append(symbol).append(']');
            }
        }
        return rendered.toString();
    }

    @NotNull
    private static String legend(@NotNull Map<Character, String> keyLabels) {
        StringJoiner joiner = new StringJoiner("  ");
        for (Map.Entry<Character, String> entry : keyLabels.entrySet()) {
            // The legend uses the same first-letter symbol as the grid, falling back to the key
            // character. Entries are joined by two spaces, for example "I=Iron ingot  S=Stick".
            char symbol = entry.getValue() != null && !entry.getValue().isBlank()
                    ? entry.getValue().charAt(0)
                    : entry.getKey();
            joiner.add(symbol + "=" + entry.getValue());
        }
        return joiner.toString();
    }

    /**
     * Ingredient lines and the result line share one naming path.
     */
    @NotNull
    private static String ingredientLabel(@NotNull ItemStack stack) {
        return plainName(stack);
    }

    @NotNull
    private static String plainName(@NotNull ItemStack stack) {
        return ItemDisplayNames.visibleName(stack);
    }
}
