/*
 * Merges and sorts arrays of item stacks in place, either by rebuilding the whole array or by
 * inserting one stack into an array that is already sorted and packed. The full sort clones every
 * non-empty stack and groups the mergeable ones using StackMergeIdentity.mergeable. It splits each
 * group's total into piles by a caller-supplied limit, orders the piles with a mode-specific
 * comparator, and writes them back. insertSorted first tops up existing matching piles, then packs
 * the array and places any leftover as new piles at positions the comparator chooses. Both paths
 * take their order from orderedComparator, so they agree when given the same mode and direction.
 */
package com.valrerex.bukkit.inventory;

import com.valrerex.bukkit.inventory.search.InventorySearchFields;
import com.valrerex.bukkit.item.StackMergeIdentity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.ToIntFunction;

import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class InventoryItemSort {

    /**
     * The declaration order of the constants defines the cycle that next walks.
     */
    public enum SortMode {
        NAME("Name"),
        QUANTITY("Quantity"),
        MATERIAL("Material"),
        CATALOG("Catalog");

        private final @NotNull String label;

        SortMode(@NotNull String label) {
            this.label = label;
        }

        public @NotNull String label() {
            return label;
        }

        /**
         * Wraps around at the end, so CATALOG (ordinal 3) gives (3 + 1) % 4 = 0, which is NAME.
         */
        public @NotNull SortMode next() {
            SortMode[] modes = values();
            return modes[(ordinal() + 1) % modes.length];
        }

        /**
         * The lowercase constant name, for example "quantity"; fromId turns it back into the
         * constant because it uppercases its input.
         */
        public @NotNull String id() {
            return name().toLowerCase(java.util.Locale.ROOT);
        }

        /**
         * Trims the input and ignores case, so " Material " gives MATERIAL; null, blank or unknown
         * text falls back to NAME.
         */
        public static @NotNull SortMode fromId(@Nullable String raw) {
            if (raw == null || raw.isBlank()) {
                return NAME;
            }
            try {
                return valueOf(raw.trim().toUpperCase(java.util.Locale.ROOT));
            } catch (IllegalArgumentException ignored) {
                return NAME;
            }
        }
    }

    private InventoryItemSort() {}

    /**
     * Defaults to NAME, ascending, with each item's own maximum stack size as the limit.
     */
    public static void sort(@NotNull ItemStack[] slots) {
        sort(slots, SortMode.NAME, true);
    }

    public static void sort(@NotNull ItemStack[] slots, @NotNull SortMode mode, boolean ascending) {
        sort(slots, mode, ascending, ItemStack::getMaxStackSize);
    }

    /**
     * Merges all mergeable stacks into piles no larger than their limit, sorts the piles, and
     * rewrites the whole array packed from index 0 with nulls after. The piles are clones, so the
     * caller's ItemStack objects are replaced rather than edited. Example: 70 and 10 of a 64-max
     * item become piles of 64 and 16. When the piles would not fit in the array, the stacks are
     * sorted as they are, unmerged, so no item is lost.
     */
    public static void sort(
            @NotNull ItemStack[] slots,
            @NotNull SortMode mode,
            boolean ascending,
            @NotNull ToIntFunction<ItemStack> maxStackSize) {
        if (slots.length == 0) {
            return;
        }
        List<ItemStack> consolidated = consolidate(collectStacks(slots), maxStackSize);
        // A limit lower than the current amounts can produce more piles than there are slots. For
        // example, three stacks of 64 in a 3-slot array with a limit of 16 become 12 piles, so the
        // unmerged clones are used instead.
        if (consolidated.size() > slots.length) {
            consolidated = collectStacks(slots);
        }
        Comparator<ItemStack> comparator = orderedComparator(mode, ascending);
        consolidated.sort(comparator);
        writeBack(slots, consolidated);
    }

    /**
     * Insert {@code stack} into an already-sorted view, merging when possible and placing new piles
     * using the same comparator as {@link #sort}.
     */
    public static @Nullable ItemStack insertSorted(
            @NotNull ItemStack[] slots,
            @NotNull ItemStack stack,
            @NotNull SortMode mode,
            boolean ascending,
            @NotNull ToIntFunction<ItemStack> maxStackSize) {
        // Returns null to mean nothing is left over; the clone on the next line keeps the caller's
        // stack unchanged.
        if (stack.getType().isAir()) {
            return null;
        }
        ItemStack remaining = stack.clone();
        // Unlike sort, this edits the stacks already in the array, raising their amounts in place.
        remaining = mergeIntoSlots(slots, remaining, maxStackSize);
        if (remaining == null) {
            return null;
        }
        // Packing is required because packedLength stops at the first empty slot, and shiftRight
        // writes into slots[packed], which must then be empty.
        compactPacked(slots);
        Comparator<ItemStack> comparator = orderedComparator(mode, ascending);
        // Each pass places one pile; 100 leftover items with a limit of 64 become piles of 64 and
        // then 36. Once the array is full, whatever was not placed is returned to the caller.
        while (remaining.getAmount() > 0) {
            int packed = packedLength(slots);
            if (packed >= slots.length) {
                return remaining;
            }
            ItemStack template = singleStackTemplate(remaining);
            // The floor of 1 stops a zero or negative limit from making put 0, which would loop
            // forever.
            int maxStack = Math.max(1, maxStackSize.applyAsInt(template));
            int put = Math.min(maxStack, remaining.getAmount());
            ItemStack pile = template.clone();
            pile.setAmount(put);
            // Ties go before equal piles, because the comparison uses <= 0.
            int insertAt = findInsertIndex(slots, packed, pile, comparator);
            shiftRight(slots, insertAt, packed);
            slots[insertAt] = pile;
            remaining.setAmount(remaining.getAmount() - put);
        }
        return null;
    }

    /** Pack non-empty stacks toward slot index 0 with no gaps. */
    public static void compactPacked(@NotNull ItemStack[] slots) {
        // write never passes read, so each stack moves only toward index 0 and their relative
        // order is kept.
        int write = 0;
        for (int read = 0; read < slots.length; read++) {
            ItemStack stack = slots[read];
            if (stack == null || stack.getType().isAir()) {
                continue;
            }
            if (write != read) {
                slots[write] = stack;
            }
            write++;
        }
        for (int i = write; i < slots.length; i++) {
            slots[i] = null;
        }
    }

    /**
     * Cloning leaves the caller's stacks untouched until writeBack replaces them.
     */
    private static @NotNull List<ItemStack> collectStacks(@NotNull ItemStack[] slots) {
        List<ItemStack> collected = new ArrayList<>();
        for (ItemStack stack : slots) {
            if (stack == null || stack.getType().isAir()) {
                continue;
            }
            collected.add(stack.clone());
        }
        return collected;
    }

    /**
     * Groups keep the order in which they were first seen, and each template is the first stack of
     * its group with its amount set to 1. For example, 70 of A, 5 of B and 10 of A give totals
     * A:80 and B:5, which become piles of 64, 16 and 5.
     */
    private static @NotNull List<ItemStack> consolidate(
            @NotNull List<ItemStack> stacks,
            @NotNull ToIntFunction<ItemStack> maxStackSize) {
        List<ItemStack> templates = new ArrayList<>();
        List<Integer> totals = new ArrayList<>();
        for (ItemStack stack : stacks) {
            int group = findMergeGroup(templates, stack);
            if (group < 0) {
                templates.add(singleStackTemplate(stack));
                totals.add(stack.getAmount());
                continue;
            }
            totals.set(group, totals.get(group) + stack.getAmount());
        }
        List<ItemStack> consolidated = new ArrayList<>();
        for (int i = 0; i < templates.size(); i++) {
            addSplitStacks(consolidated, templates.get(i), totals.get(i), maxStackSize);
        }
        return consolidated;
    }

    /**
     * Linear scan that returns the first template mergeable with stack, or -1 when none matches.
     */
    private static int findMergeGroup(@NotNull List<ItemStack> templates, @NotNull ItemStack stack) {
        for (int i = 0; i < templates.size(); i++) {
            if (StackMergeIdentity.mergeable(templates.get(i), stack)) {
                return i;
            }
        }
        return -1;
    }

    private static @NotNull ItemStack singleStackTemplate(@NotNull ItemStack stack) {
        ItemStack template = stack.clone();
        template.setAmount(1);
        return template;
    }

    /**
     * A total of 130 with a limit of 64 gives piles of 64, 64 and 2; a total of zero or less adds
     * nothing.
     */
    private static void addSplitStacks(
            @NotNull List<ItemStack> target,
            @NotNull ItemStack template,
            int totalAmount,
            @NotNull ToIntFunction<ItemStack> maxStackSize) {
        int maxStack = Math.max(1, maxStackSize.applyAsInt(template));
        int remaining = totalAmount;
        while (remaining > 0) {
            ItemStack pile = template.clone();
            int amount = Math.min(maxStack, remaining);
            pile.setAmount(amount);
            target.add(pile);
            remaining -= amount;
        }
    }

    /**
     * reversed inverts every key, including the tie-breakers, so descending mode also puts smaller
     * amounts first among otherwise equal piles.
     */
    private static @NotNull Comparator<ItemStack> orderedComparator(@NotNull SortMode mode, boolean ascending) {
        Comparator<ItemStack> comparator = comparatorFor(mode);
        return ascending ? comparator : comparator.reversed();
    }

    /**
     * Counts only the leading non-empty slots, so the result reflects the real contents only on a
     * packed array.
     */
    private static int packedLength(@NotNull ItemStack[] slots) {
        int packed = 0;
        for (ItemStack stack : slots) {
            if (stack == null || stack.getType().isAir()) {
                break;
            }
            packed++;
        }
        return packed;
    }

    /**
     * Returns packed when the pile sorts after every existing pile, which appends it at the end.
     */
    private static int findInsertIndex(
            @NotNull ItemStack[] slots,
            int packed,
            @NotNull ItemStack pile,
            @NotNull Comparator<ItemStack> comparator) {
        for (int i = 0; i < packed; i++) {
            ItemStack existing = slots[i];
            if (existing == null || existing.getType().isAir()) {
                return i;
            }
            if (comparator.compare(pile, existing) <= 0) {
                return i;
            }
        }
        return packed;
    }

    /**
     * Copies from the end backward so that no slot is overwritten before it is moved. It needs
     * packedEnd < slots.length, which insertSorted checks before calling.
     */
    private static void shiftRight(@NotNull ItemStack[] slots, int from, int packedEnd) {
        if (from >= packedEnd) {
            return;
        }
        for (int index = packedEnd; index > from; index--) {
            slots[index] = slots[index - 1];
        }
    }

    /**
     * Fills matching piles in index order, each up to its limit. For example, a slot holding 60
     * with a limit of 64 and 10 incoming leaves the slot at 64 and returns 6.
     */
    private static @Nullable ItemStack mergeIntoSlots(
            @NotNull ItemStack[] slots,
            @NotNull ItemStack remaining,
            @NotNull ToIntFunction<ItemStack> maxStackSize) {
        for (int i = 0; i < slots.length; i++) {
            ItemStack slot = slots[i];
            if (slot == null || slot.getType().isAir()) {
                continue;
            }
            if (!StackMergeIdentity.mergeable(remaining, slot)) {
                continue;
            }
            // The floor of 0 keeps a pile already above its limit from giving negative space.
            int space = Math.max(0, maxStackSize.applyAsInt(slot) - slot.getAmount());
            if (space <= 0) {
                continue;
            }
            int move = Math.min(space, remaining.getAmount());
            slot.setAmount(slot.getAmount() + move);
            remaining.setAmount(remaining.getAmount() - move);
            if (remaining.getAmount() <= 0) {
                return null;
            }
        }
        return remaining;
    }

    /**
     * Each key calls InventorySearchFields.from again, so the fields are rebuilt on every
     * comparison. QUANTITY puts larger amounts first, then orders by material key and display
     * name, ignoring case.
     */
    private static @NotNull Comparator<ItemStack> comparatorFor(@NotNull SortMode mode) {
        return switch (mode) {
            case NAME -> clientStyleComparator();
            case QUANTITY -> Comparator.comparingInt(ItemStack::getAmount).reversed()
                    .thenComparing(stack -> InventorySearchFields.from(stack).materialKey(), String.CASE_INSENSITIVE_ORDER)
                    .thenComparing(stack -> InventorySearchFields.from(stack).displayName(), String.CASE_INSENSITIVE_ORDER);
            case MATERIAL -> Comparator.comparing(
                            (ItemStack stack) -> InventorySearchFields.from(stack).materialKey(),
                            String.CASE_INSENSITIVE_ORDER)
                    .thenComparing(stack -> InventorySearchFields.from(stack).displayName(), String.CASE_INSENSITIVE_ORDER)
                    .thenComparing(ItemStack::getAmount, Comparator.reverseOrder());
            case CATALOG -> Comparator.comparing((ItemStack stack) -> InventorySearchFields.from(stack).catalogId(), String.CASE_INSENSITIVE_ORDER)
                    .thenComparing(stack -> InventorySearchFields.from(stack).materialKey(), String.CASE_INSENSITIVE_ORDER)
                    .thenComparing(stack -> InventorySearchFields.from(stack).displayName(), String.CASE_INSENSITIVE_ORDER)
                    .thenComparing(ItemStack::getAmount, Comparator.reverseOrder());
        };
    }

    /**
     * Orders by material key first, then display name and catalog id ignoring case, then larger
     * amounts first.
     */
    private static @NotNull Comparator<ItemStack> clientStyleComparator() {
        return Comparator
                .comparing(
                        (ItemStack stack) -> InventorySearchFields.from(stack).materialKey(),
                        String.CASE_INSENSITIVE_ORDER)
                .thenComparing(stack -> InventorySearchFields.from(stack).displayName(), String.CASE_INSENSITIVE_ORDER)
                .thenComparing(stack -> InventorySearchFields.from(stack).catalogId(), String.CASE_INSENSITIVE_ORDER)
                .thenComparing(ItemStack::getAmount, Comparator.reverseOrder());
    }

    /**
     * Overwrites every slot and sets those past the list size to null; sort guarantees the list is
     * no longer than the array.
     */
    private static void writeBack(@NotNull ItemStack[] slots, @NotNull List<ItemStack> sorted) {
        for (int i = 0; i < slots.length; i++) {
            slots[i] = i < sorted.size() ? sorted.get(i) : null;
        }
    }
}
