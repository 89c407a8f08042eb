/*
 * Derives a catalog ID from a stack's item model, returning null unless the model differs from the
 * material's default and forms an accepted plugin catalog ID.
 */
package com.valrerex.bukkit.item.identity;

import com.valrerex.bukkit.item.VanillaItemComponentGate;

import io.papermc.paper.datacomponent.DataComponentTypes;

import java.util.Locale;

import net.kyori.adventure.key.Key;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CatalogComponentIds {

    private CatalogComponentIds() {
    }

    @Nullable
    public static String itemModelCatalogId(@NotNull ItemStack stack) {
        if (stack.getType().isAir()
                || !VanillaItemComponentGate.hasNonVanillaItemModel(stack)) {
            return null;
        }
        // The item_model data component is tried first; its namespace and value are lowercased and
        // joined, so a key MyPack:Sword yields mypack:sword.
        if (stack.hasData(DataComponentTypes.ITEM_MODEL)) {
            Key model = stack.getData(DataComponentTypes.ITEM_MODEL);
            if (model != null) {
                String id = model.namespace().toLowerCase(Locale.ROOT)
                        + ':' + model.value().toLowerCase(Locale.ROOT);
                if (CatalogItemIds.isNamedPluginCatalogId(id)) {
                    return id;
                }
            }
        }
        // Falls back to the item meta model, also lowercased, when the component is absent or its
        // ID was rejected.
        ItemMeta meta = stack.getItemMeta();
        if (meta != null && meta.hasItemModel()) {
            NamespacedKey model = meta.getItemModel();
            if (model != null) {
                String id = model.toString().toLowerCase(Locale.ROOT);
                if (CatalogItemIds.isNamedPluginCatalogId(id)) {
                    return id;
                }
            }
        }
        return null;
    }
}
