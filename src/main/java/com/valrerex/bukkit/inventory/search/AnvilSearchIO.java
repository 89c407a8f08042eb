/*
 * Reads the rename text typed into an anvil view and clears the anvil after a search. Both readers
 * always return a non-null string, giving "" for views that are not anvils.
 */
package com.valrerex.bukkit.inventory.search;

import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.view.AnvilView;
import org.jetbrains.annotations.NotNull;

/** Anvil trigger-stack and rename text IO for inventory search. */
public final class AnvilSearchIO
{
    private AnvilSearchIO()
    {
    }

    public static @NotNull String readRenameText( @NotNull InventoryClickEvent event )
    {
        return readRenameText( event.getView() );
    }

    public static @NotNull String readRenameText( @NotNull InventoryView view )
    {
        if ( view instanceof AnvilView anvilView )
        {
            String text = anvilView.getRenameText();
            // A null rename text becomes "" and surrounding whitespace is dropped, so " iron " is
            // read as "iron".
            return text == null ? "" : text.trim();
        }
        return "";
    }

    /** Clears the anvil's input items and its output slot (slot 2). */
    public static void clearAnvil( @NotNull InventoryView view )
    {
        if ( view.getTopInventory() instanceof AnvilInventory anvil )
        {
            anvil.setFirstItem( null );
            anvil.setSecondItem( null );
        }
        // Slot 2 is cleared through the view even when the top inventory is not an AnvilInventory.
        view.setItem( 2, null );
    }
}
