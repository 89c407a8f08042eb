// Stand-in for the Paper server: an open view and what clicks and drags do in it. Not the real server.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.kyori.adventure.text.Component;
import org.bukkit.ChatColor;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/** The top inventory above the player's 36 storage slots; clicks move items as the game does unless cancelled. */
class View implements InventoryView {
    final StandinPlayer player;
    final Inventory top;
    String title;

    View(StandinPlayer player, Inventory top, String title) {
        this.player = player;
        this.top = top;
        this.title = title;
    }

    @Override
    public Inventory getTopInventory() {
        return top;
    }

    @Override
    public PlayerSlots getBottomInventory() {
        return player.getInventory();
    }

    @Override
    public StandinPlayer getPlayer() {
        return player;
    }

    @Override
    public void setTitle(String title) {
        // The text is only stored for render, where Paper also retitles the window the viewer has
        // open.
        this.title = title;
    }

    @Override
    public int countSlots() {
        return top.getSize() + 36;
    }

    /** Called after the items of the top inventory changed through the player's actions. */
    void topChanged() {
    }

    /** Called when the view closes, before the viewer is removed. */
    void closing() {
    }

    /** A click on a slot; false when a listener cancelled it. */
    boolean click(int rawSlot, ClickType click, int hotbarKey) {
        ItemStack cursor = player.getItemOnCursor();
        ItemStack current = getItem(rawSlot);
        InventoryAction action = action(click, SlotInventory.empty(cursor) ? null : cursor, SlotInventory.empty(current) ? null : current);
        InventoryClickEvent event = player.server.events.call(
                new InventoryClickEvent(this, rawSlot, click, action, hotbarKey));
        if (event.isCancelled()) {
            return false;
        }
        apply(rawSlot, action, hotbarKey);
        if (rawSlot < top.getSize()) {
            topChanged();
        }
        return true;
    }

    /**
     * Only shift, number-key, left and right clicks are mapped here; a double click, drop, middle
     * click or any other type gives UNKNOWN, which apply ignores, while Paper reports actions such
     * as COLLECT_TO_CURSOR or DROP_ONE_SLOT. A left click whose cursor fits only partly onto a
     * similar stack still gives PLACE_ALL here, where Paper reports PLACE_SOME.
     */
    static InventoryAction action(ClickType click, ItemStack cursor, ItemStack current) {
        return switch (click) {
            case SHIFT_LEFT, SHIFT_RIGHT -> current == null ? InventoryAction.NOTHING : InventoryAction.MOVE_TO_OTHER_INVENTORY;
            case NUMBER_KEY -> InventoryAction.HOTBAR_SWAP;
            case LEFT -> cursor == null ? (current == null ? InventoryAction.NOTHING : InventoryAction.PICKUP_ALL)
                    : current == null || current.isSimilar(cursor) ? InventoryAction.PLACE_ALL : InventoryAction.SWAP_WITH_CURSOR;
            case RIGHT -> cursor == null ? (current == null ? InventoryAction.NOTHING : InventoryAction.PICKUP_HALF)
                    : current == null || current.isSimilar(cursor) ? InventoryAction.PLACE_ONE : InventoryAction.SWAP_WITH_CURSOR;
            default -> InventoryAction.UNKNOWN;
        };
    }

    void apply(int rawSlot, InventoryAction action, int hotbarKey) {
        ItemStack cursor = player.getItemOnCursor();
        ItemStack current = getItem(rawSlot);
        switch (action) {
            case PICKUP_ALL -> {
                player.setItemOnCursor(current);
                setItem(rawSlot, null);
            }
            case PICKUP_HALF -> {
                ItemStack taken = current.clone();
                taken.setAmount((current.getAmount() + 1) / 2);
                current.setAmount(current.getAmount() - taken.getAmount());
                setItem(rawSlot, current);
                player.setItemOnCursor(taken);
            }
            case PLACE_ALL, PLACE_ONE -> {
                int have = SlotInventory.empty(current) ? 0 : current.getAmount();
                int moved = Math.min(action == InventoryAction.PLACE_ONE ? 1 : cursor.getAmount(), cursor.getMaxStackSize() - have);
                ItemStack placed = cursor.clone();
                placed.setAmount(have + moved);
                setItem(rawSlot, placed);
                cursor.setAmount(cursor.getAmount() - moved);
                player.setItemOnCursor(cursor);
            }
            case SWAP_WITH_CURSOR -> {
                setItem(rawSlot, cursor);
                player.setItemOnCursor(current);
            }
            case MOVE_TO_OTHER_INVENTORY -> {
                Inventory target = rawSlot < top.getSize() ? getBottomInventory() : top;
                if (target == top && !acceptsShiftIn()) {
                    return;
                }
                Map<Integer, ItemStack> left = target.addItem(current);
                setItem(rawSlot, left.isEmpty() ? null : left.get(0));
            }
            case HOTBAR_SWAP -> {
                ItemStack hotbar = getBottomInventory().getItem(hotbarKey);
                getBottomInventory().setItem(hotbarKey, current);
                setItem(rawSlot, hotbar);
            }
            default -> {
            }
        }
    }

    /** Whether a shift-click in the player's rows moves the item up into the top inventory. */
    boolean acceptsShiftIn() {
        return true;
    }

    /** A drag of the cursor over slots: spread evenly (left) or one each (right); false when cancelled. */
    boolean drag(List<Integer> rawSlots, boolean right) {
        ItemStack cursor = player.getItemOnCursor();
        if (SlotInventory.empty(cursor)) {
            return false;
        }
        List<Integer> usable = new ArrayList<>();
        for (int raw : rawSlots) {
            ItemStack here = getItem(raw);
            if (raw >= 0 && raw < countSlots() && (SlotInventory.empty(here) || here.isSimilar(cursor))) {
                usable.add(raw);
            }
        }
        // A drag over a single usable slot still fires InventoryDragEvent here, while the game
        // treats a one-slot drag as an ordinary click and Paper fires InventoryClickEvent for it.
        if (usable.isEmpty()) {
            return false;
        }
        int each = right ? 1 : Math.max(1, cursor.getAmount() / usable.size());
        int left = cursor.getAmount();
        Map<Integer, ItemStack> added = new LinkedHashMap<>();
        for (int raw : usable) {
            if (left <= 0) {
                break;
            }
            ItemStack here = getItem(raw);
            int have = SlotInventory.empty(here) ? 0 : here.getAmount();
            int put = Math.min(Math.min(each, left), cursor.getMaxStackSize() - have);
            ItemStack next = cursor.clone();
            next.setAmount(have + put);
            added.put(raw, next);
            left -= put;
        }
        ItemStack newCursor = cursor.clone();
        newCursor.setAmount(left);
        InventoryDragEvent event = player.server.events.call(
                new InventoryDragEvent(this, left > 0 ? newCursor : null, added));
        if (event.isCancelled()) {
            return false;
        }
        added.forEach(this::setItem);
        player.setItemOnCursor(event.getCursor());
        if (added.keySet().stream().anyMatch(raw -> raw < top.getSize())) {
            topChanged();
        }
        return true;
    }

    /** The view as the console shows it: title, then each filled top slot with its name and lore. */
    List<String> render() {
        List<String> lines = new ArrayList<>();
        lines.add("== " + ChatColor.stripColor(title) + " (" + top.getSize() + " slots) ==");
        for (int slot = 0; slot < top.getSize(); slot++) {
            ItemStack item = top.getItem(slot);
            if (!SlotInventory.empty(item)) {
                lines.add("  [" + slot + "] " + describe(item));
            }
        }
        return lines;
    }

    /** An item's name, amount and lore in one line. */
    static String describe(ItemStack item) {
        StringBuilder out = new StringBuilder(Text.plain(item.effectiveName()));
        out.append(" (").append(item.getType().getKey().getKey()).append(" x").append(item.getAmount()).append(')');
        ItemMeta meta = item.getItemMeta();
        if (meta != null && meta.hasLore()) {
            for (Component line : meta.lore()) {
                out.append(" | ").append(Text.plain(line));
            }
        }
        return out.toString();
    }
}
