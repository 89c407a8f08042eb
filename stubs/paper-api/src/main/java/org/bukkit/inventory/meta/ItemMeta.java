// Stand-in for the Paper server API: only what Valtelio uses.
package org.bukkit.inventory.meta;

import io.papermc.paper.persistence.PersistentDataViewHolder;
import java.util.List;
import java.util.Set;
import net.kyori.adventure.text.Component;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataHolder;

/** An editable copy of an item's data; {@code ItemStack.setItemMeta} writes it back. */
public interface ItemMeta extends Cloneable, PersistentDataHolder, PersistentDataViewHolder {
    boolean hasDisplayName();

    Component displayName();

    void displayName(Component name);

    String getDisplayName();

    void setDisplayName(String name);

    boolean hasItemName();

    Component itemName();

    boolean hasLore();

    List<Component> lore();

    void lore(List<? extends Component> lore);

    List<String> getLore();

    void setLore(List<String> lore);

    boolean hasItemModel();

    NamespacedKey getItemModel();

    boolean hasCustomModelData();

    boolean hasEnchants();

    void setEnchantmentGlintOverride(Boolean override);

    void addItemFlags(ItemFlag... flags);

    Set<ItemFlag> getItemFlags();

    @Override
    PersistentDataContainer getPersistentDataContainer();

    ItemMeta clone();
}
