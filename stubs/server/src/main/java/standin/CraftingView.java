// Stand-in for the Paper server: the view of a crafting grid. Not the real server.
package standin;

import java.util.List;
import org.bukkit.Material;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.inventory.CraftingRecipe;
import org.bukkit.inventory.ItemStack;

/**
 * A crafting grid above the player's inventory. Every change of the matrix matches it against the
 * recipes and fires {@link PrepareItemCraftEvent}; a click on the result crafts it as the game does.
 */
class CraftingView extends View {
    final CraftingGrid grid;
    private final int width;

    CraftingView(StandinPlayer player, CraftingGrid grid, String title) {
        super(player, grid, title);
        this.grid = grid;
        this.width = grid.getSize() == 5 ? 2 : 3;
        grid.view = this;
    }

    /** The matched recipe's result goes into the result slot, then listeners may change it. */
    void prepare() {
        grid.dirty = false;
        CraftingRecipe recipe = Crafting.match(grid.getMatrix(), width);
        grid.recipe = recipe;
        grid.setResult(recipe == null ? null : recipe.getResult());
        player.server.events.call(new PrepareItemCraftEvent(grid, this));
    }

    @Override
    void topChanged() {
        if (grid.dirty) {
            prepare();
        }
    }

    /** What a click moves, with the matrix prepared once afterwards however many slots it set. */
    @Override
    void apply(int rawSlot, InventoryAction action, int hotbarKey) {
        grid.quiet++;
        try {
            super.apply(rawSlot, action, hotbarKey);
        } finally {
            grid.quiet--;
        }
        if (action == InventoryAction.MOVE_TO_OTHER_INVENTORY) {
            grid.dirty = true;
        }
        topChanged();
    }

    /** Only a crafting table takes items shift-clicked up from the player's rows; the player's own grid does not. */
    @Override
    boolean acceptsShiftIn() {
        return grid.getSize() == 10;
    }

    /** Drags never reach the result slot. */
    @Override
    boolean drag(List<Integer> rawSlots, boolean right) {
        grid.quiet++;
        boolean done;
        try {
            done = super.drag(rawSlots.stream().filter(raw -> raw != 0).toList(), right);
        } finally {
            grid.quiet--;
        }
        topChanged();
        return done;
    }

    @Override
    boolean click(int rawSlot, ClickType click, int hotbarKey) {
        if (rawSlot != 0) {
            return super.click(rawSlot, click, hotbarKey);
        }
        InventoryAction action = resultAction(click, hotbarKey);
        InventoryClickEvent event = grid.recipe instanceof CraftingRecipe recipe
                ? new CraftItemEvent(recipe, this, 0, click, action, hotbarKey)
                : new InventoryClickEvent(this, 0, click, action, hotbarKey);
        if (player.server.events.call(event).isCancelled()) {
            return false;
        }
        ItemStack result = grid.getResult();
        if (SlotInventory.empty(result)) {
            return true;
        }
        switch (action) {
            case PICKUP_ALL, PICKUP_HALF -> {
                ItemStack cursor = player.getItemOnCursor();
                if (SlotInventory.empty(cursor)) {
                    player.setItemOnCursor(result.clone());
                } else if (cursor.isSimilar(result) && cursor.getAmount() + result.getAmount() <= cursor.getMaxStackSize()) {
                    cursor.setAmount(cursor.getAmount() + result.getAmount());
                } else {
                    return true;
                }
                consumeMatrix();
            }
            case HOTBAR_SWAP -> {
                if (!SlotInventory.empty(player.getInventory().getItem(hotbarKey))) {
                    return true;
                }
                player.getInventory().setItem(hotbarKey, result.clone());
                consumeMatrix();
            }
            case MOVE_TO_OTHER_INVENTORY -> {
                // Crafts again and again while the result stays of the same type and fits whole.
                Material type = result.getType();
                while (!SlotInventory.empty(result) && result.getType() == type && !isMatrixEmpty() && stow(result.clone())) {
                    consumeMatrix();
                    result = grid.getResult();
                }
            }
            default -> {
            }
        }
        return true;
    }

    /** What a click on the result slot does with the result there and the cursor. */
    private InventoryAction resultAction(ClickType click, int hotbarKey) {
        ItemStack result = grid.getResult();
        ItemStack cursor = player.getItemOnCursor();
        if (SlotInventory.empty(result)) {
            return InventoryAction.NOTHING;
        }
        return switch (click) {
            case SHIFT_LEFT, SHIFT_RIGHT -> InventoryAction.MOVE_TO_OTHER_INVENTORY;
            case NUMBER_KEY -> InventoryAction.HOTBAR_SWAP;
            case LEFT, RIGHT -> SlotInventory.empty(cursor)
                    ? (click == ClickType.LEFT ? InventoryAction.PICKUP_ALL : InventoryAction.PICKUP_HALF)
                    : cursor.isSimilar(result) && cursor.getAmount() + result.getAmount() <= cursor.getMaxStackSize()
                            ? InventoryAction.PICKUP_ALL : InventoryAction.NOTHING;
            default -> InventoryAction.UNKNOWN;
        };
    }

    /** One craft uses one item of every filled matrix slot; then the result is prepared again. */
    private void consumeMatrix() {
        grid.quiet++;
        try {
            for (int slot = 1; slot < grid.getSize(); slot++) {
                ItemStack item = grid.getItem(slot);
                if (!SlotInventory.empty(item)) {
                    item.setAmount(item.getAmount() - 1);
                    grid.setItem(slot, item);
                }
            }
        } finally {
            grid.quiet--;
        }
        prepare();
    }

    private boolean isMatrixEmpty() {
        for (int slot = 1; slot < grid.getSize(); slot++) {
            if (!SlotInventory.empty(grid.getItem(slot))) {
                return false;
            }
        }
        return true;
    }

    /** The player's slots a shift-clicked result goes to: hotbar from its right end, then storage from the bottom. */
    private static final int[] STOW_ORDER = {8, 7, 6, 5, 4, 3, 2, 1, 0, 35, 34, 33, 32, 31, 30, 29, 28, 27, 26, 25, 24, 23,
            22, 21, 20, 19, 18, 17, 16, 15, 14, 13, 12, 11, 10, 9};

    /** Puts a whole stack into the player's inventory, onto similar stacks first; false, with nothing moved, when it does not fit. */
    private boolean stow(ItemStack stack) {
        PlayerSlots inventory = player.getInventory();
        int room = 0;
        for (int slot : STOW_ORDER) {
            ItemStack here = inventory.getItem(slot);
            room += SlotInventory.empty(here) ? stack.getMaxStackSize() : here.isSimilar(stack) ? Math.max(0, stack.getMaxStackSize() - here.getAmount()) : 0;
        }
        if (room < stack.getAmount()) {
            return false;
        }
        int left = stack.getAmount();
        for (int slot : STOW_ORDER) {
            ItemStack here = inventory.getItem(slot);
            if (left > 0 && !SlotInventory.empty(here) && here.isSimilar(stack) && here.getAmount() < stack.getMaxStackSize()) {
                int moved = Math.min(left, stack.getMaxStackSize() - here.getAmount());
                here.setAmount(here.getAmount() + moved);
                inventory.setItem(slot, here);
                left -= moved;
            }
        }
        for (int slot : STOW_ORDER) {
            if (left > 0 && SlotInventory.empty(inventory.getItem(slot))) {
                ItemStack placed = stack.clone();
                placed.setAmount(Math.min(left, stack.getMaxStackSize()));
                inventory.setItem(slot, placed);
                left -= placed.getAmount();
            }
        }
        return true;
    }

    /** The view as the console shows it, with the key of the recipe the matrix matched. */
    @Override
    List<String> render() {
        List<String> lines = super.render();
        if (grid.recipe instanceof CraftingRecipe recipe) {
            lines.add("  recipe: " + recipe.getKey().asString());
        }
        return lines;
    }

    /** Closing gives the matrix's items back to the player. */
    @Override
    void closing() {
        grid.quiet++;
        try {
            for (int slot = 1; slot < grid.getSize(); slot++) {
                ItemStack item = grid.getItem(slot);
                if (!SlotInventory.empty(item)) {
                    grid.setItem(slot, null);
                    player.giveOrDrop(item);
                }
            }
            grid.setResult(null);
        } finally {
            grid.quiet--;
        }
        grid.dirty = false;
        grid.recipe = null;
    }
}
