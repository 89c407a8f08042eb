// Stand-in for the Paper server: the anvil screen, its rename field and its result slot. Not the real server.
package standin;

import java.util.ArrayList;
import java.util.List;
import net.kyori.adventure.text.Component;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.inventory.PrepareAnvilEvent;
import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.view.AnvilView;

/**
 * An open anvil: first and second item, the result the server prepares from them and the rename text
 * (a {@link PrepareAnvilEvent} each time either changes), the result taken by a click, the inputs given
 * back on closing. Repairs and enchantment merges are not done: a second item leaves no result.
 */
final class AnvilScreen extends View implements AnvilView {
    /** The longest name the rename field takes. */
    static final int MAX_NAME_LENGTH = 50;

    String renameText = "";
    int repairCost;

    AnvilScreen(StandinPlayer player) {
        super(player, new Slots(), "Repair & Name");
        ((Slots) top).screen = this;
    }

    /** The anvil's three slots: 0 first item, 1 second item, 2 result; a change of an input prepares the result. */
    static final class Slots extends SlotInventory implements AnvilInventory {
        AnvilScreen screen;

        Slots() {
            super(null, 3, "Repair & Name", InventoryType.ANVIL);
        }

        @Override
        public void setItem(int index, ItemStack item) {
            super.setItem(index, item);
            if (index < 2 && screen != null) {
                screen.prepare();
            }
        }

        @Override
        boolean acceptsStorage(int slot) {
            return slot < 2;
        }

        @Override
        public void setFirstItem(ItemStack item) {
            setItem(0, item);
        }

        @Override
        public void setSecondItem(ItemStack item) {
            setItem(1, item);
        }
    }

    private ItemStack[] slots() {
        return getTopInventory().slots;
    }

    @Override
    public Slots getTopInventory() {
        return (Slots) top;
    }

    @Override
    public String getRenameText() {
        return renameText;
    }

    @Override
    public void setRepairCost(int cost) {
        repairCost = cost;
    }

    @Override
    public void setMaximumRepairCost(int cost) {
    }

    /** Typing into the rename field. */
    void rename(String text) {
        renameText = text.length() > MAX_NAME_LENGTH ? text.substring(0, MAX_NAME_LENGTH) : text;
        prepare();
    }

    /** Works out the result from the inputs and the rename text, lets listeners change it, and shows it. */
    void prepare() {
        ItemStack result = renamed();
        repairCost = result == null ? 0 : 1;
        PrepareAnvilEvent event = player.server.events.call(new PrepareAnvilEvent(this, result));
        slots()[2] = SlotInventory.empty(event.getResult()) ? null : event.getResult();
    }

    /** The first item under the typed name (no name when the text is blank), or null when nothing changes. */
    private ItemStack renamed() {
        ItemStack first = top.getItem(0);
        if (SlotInventory.empty(first) || !SlotInventory.empty(top.getItem(1))) {
            return null;
        }
        ItemStack result = first.clone();
        if (renameText.isBlank()) {
            if (!first.hasItemMeta() || !first.getItemMeta().hasDisplayName()) {
                return null;
            }
            result.editMeta(meta -> meta.displayName(null));
        } else {
            if (renameText.equals(Text.plain(first.effectiveName()))) {
                return null;
            }
            result.editMeta(meta -> meta.displayName(Component.text(renameText)));
        }
        return result;
    }

    /** A click on the result takes it whole (to the cursor, or to the inventory with shift) and uses up the inputs. */
    @Override
    boolean click(int rawSlot, ClickType click, int hotbarKey) {
        if (rawSlot != 2) {
            return super.click(rawSlot, click, hotbarKey);
        }
        ItemStack result = top.getItem(2);
        ItemStack cursor = player.getItemOnCursor();
        InventoryAction action;
        if (SlotInventory.empty(result)) {
            action = InventoryAction.NOTHING;
        } else if (click.isShiftClick()) {
            action = InventoryAction.MOVE_TO_OTHER_INVENTORY;
        } else if (SlotInventory.empty(cursor)) {
            action = InventoryAction.PICKUP_ALL;
        } else {
            action = InventoryAction.NOTHING;
        }
        InventoryClickEvent event = player.server.events.call(
                new InventoryClickEvent(this, rawSlot, click, action, hotbarKey));
        if (event.isCancelled() || action == InventoryAction.NOTHING || SlotInventory.empty(top.getItem(2))) {
            return !event.isCancelled();
        }
        ItemStack taken = top.getItem(2);
        if (action == InventoryAction.PICKUP_ALL) {
            player.setItemOnCursor(taken);
        } else {
            player.giveOrDrop(taken);
        }
        slots()[2] = null;
        renameText = "";
        slots()[0] = null;
        slots()[1] = null;
        prepare();
        return true;
    }

    /** Items left in the first and second slots go back to the player. */
    @Override
    void closing() {
        for (int slot = 0; slot < 2; slot++) {
            ItemStack left = top.getItem(slot);
            slots()[slot] = null;
            if (!SlotInventory.empty(left)) {
                player.giveOrDrop(left);
            }
        }
        slots()[2] = null;
    }

    @Override
    List<String> render() {
        List<String> lines = new ArrayList<>(super.render());
        lines.add("  rename text: \"" + renameText + "\" (cost " + repairCost + ")");
        return lines;
    }

    /** The console line for typing into the rename field of the open anvil. */
    static void install(Console console) {
        console.register("rename", "rename [text…] — types into the open anvil's rename field (no text empties it)", args -> {
            if (!(console.actor().getOpenInventory() instanceof AnvilScreen anvil)) {
                throw new IllegalStateException("No anvil is open");
            }
            anvil.rename(String.join(" ", args));
        });
    }
}
