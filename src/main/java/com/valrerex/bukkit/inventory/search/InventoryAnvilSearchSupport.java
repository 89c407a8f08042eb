package com.valrerex.bukkit.inventory.search;

import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.view.AnvilView;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Anvil-search presentation helpers. */
public final class InventoryAnvilSearchSupport
{
    private InventoryAnvilSearchSupport()
    {
    }

    /** Blank paper prompt with a whitespace-only name and the default anvil hint lore. */
    public static @NotNull ItemStack blankPromptPaper()
    {
        return blankPromptPaper( InventorySearchNav.anvilHintLore() );
    }

    /** Blank paper prompt with the given hint lore (lore is skipped when the list is empty). */
    public static @NotNull ItemStack blankPromptPaper( @NotNull List<String> hintLore )
    {
        ItemStack prompt = new ItemStack( Material.PAPER );
        ItemMeta promptMeta = prompt.getItemMeta();
        // A reset-formatted single space shows no visible name on the paper.
        promptMeta.setDisplayName( ChatColor.RESET + " " );
        // An empty list leaves the lore unset.
        if ( !hintLore.isEmpty() )
            promptMeta.setLore( hintLore );
        prompt.setItemMeta( promptMeta );
        return prompt;
    }

    /** Output slot item named after the trimmed query, or the color-translated empty prompt when blank. */
    public static @NotNull ItemStack resultSpyglass( @Nullable String query,
        @NotNull String emptyPrompt )
    {
        ItemStack result = new ItemStack( InventorySearchNav.SEARCH );
        ItemMeta meta = result.getItemMeta();
        String trimmed = query == null ? "" : query.trim();
        // A blank or null query shows emptyPrompt with '&' color codes translated. Otherwise the
        // trimmed query is shown in white, and its codes are not translated.
        String label = trimmed.isEmpty()
            ? ChatColor.translateAlternateColorCodes( '&', emptyPrompt )
            : ChatColor.WHITE + trimmed;
        meta.setDisplayName( label );
        meta.setLore( List.of( ChatColor.GRAY + "Click to search" ) );
        result.setItemMeta( meta );
        return result;
    }

    public static void prepareAnvilCosts( @NotNull AnvilView anvilView )
    {
        // Both costs are zero, so using the anvil costs no experience levels.
        anvilView.setMaximumRepairCost( 0 );
        anvilView.setRepairCost( 0 );
    }
}
