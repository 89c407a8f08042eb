/*
 * Defines the closed set of fourteen records carried on PlayerWorkBus. Each record fixes its
 * PlayerWorkKind, which the bus uses to choose handlers, and a constant DispatchTiming. Every Prep
 * record is SYNC and every Commit record is COALESCED_IMMEDIATE. Join, open, slot-change, drag and
 * close are COALESCED_NEXT_TICK, and quit is SYNC. Two prep records carry an AtomicBoolean that
 * subscribers can set and the publisher can read once publish returns.
 */
package com.valrerex.bukkit.dispatch;

import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

/**
 * Player-related Bukkit facts published as events on the {@link PlayerWorkBus}.
 */
public sealed interface PlayerWorkEvent permits
        PlayerWorkEvent.PlayerJoinWorkEvent,
        PlayerWorkEvent.PlayerQuitWorkEvent,
        PlayerWorkEvent.ItemPickupPrepWorkEvent,
        PlayerWorkEvent.ItemPickupCommitWorkEvent,
        PlayerWorkEvent.InventoryOpenWorkEvent,
        PlayerWorkEvent.InventorySlotChangedWorkEvent,
        PlayerWorkEvent.InventoryDoubleClickPrepWorkEvent,
        PlayerWorkEvent.InventoryPlaceMergePrepWorkEvent,
        PlayerWorkEvent.InventoryShiftClickPrepWorkEvent,
        PlayerWorkEvent.InventoryShiftClickCommitWorkEvent,
        PlayerWorkEvent.InventoryDragWorkEvent,
        PlayerWorkEvent.InventoryCloseWorkEvent,
        PlayerWorkEvent.CraftPrepWorkEvent,
        PlayerWorkEvent.CraftCommitWorkEvent {

    /**
     * The interface is sealed, so a new record must also be listed in the permits clause, and a
     * switch over these records can be exhaustive.
     */
    @NotNull Player player();

    /**
     * PlayerWorkBus.publish chooses handlers by this value alone, so a record that returns another
     * kind reaches that kind's subscribers.
     */
    @NotNull PlayerWorkKind kind();

    /**
     * PlayerWorkBus does not read this value, since publish always runs handlers at once; acting
     * on it is left to whoever consumes the event.
     */
    @NotNull DispatchTiming timing();

    record PlayerJoinWorkEvent(Player player) implements PlayerWorkEvent {
        @Override
        public PlayerWorkKind kind() {
            return PlayerWorkKind.PLAYER_JOIN;
        }

        @Override
        public DispatchTiming timing() {
            return DispatchTiming.COALESCED_NEXT_TICK;
        }
    }

    record PlayerQuitWorkEvent(Player player) implements PlayerWorkEvent {
        @Override
        public PlayerWorkKind kind() {
            return PlayerWorkKind.PLAYER_QUIT;
        }

        @Override
        public DispatchTiming timing() {
            return DispatchTiming.SYNC;
        }
    }

    /**
     * The prep record carries the ground stack, while the matching commit record carries only the
     * player.
     */
    record ItemPickupPrepWorkEvent(Player player, ItemStack groundStack) implements PlayerWorkEvent {
        @Override
        public PlayerWorkKind kind() {
            return PlayerWorkKind.ITEM_PICKUP_PREP;
        }

        @Override
        public DispatchTiming timing() {
            return DispatchTiming.SYNC;
        }
    }

    record ItemPickupCommitWorkEvent(Player player) implements PlayerWorkEvent {
        @Override
        public PlayerWorkKind kind() {
            return PlayerWorkKind.ITEM_PICKUP_COMMIT;
        }

        @Override
        public DispatchTiming timing() {
            return DispatchTiming.COALESCED_IMMEDIATE;
        }
    }

    record InventoryOpenWorkEvent(Player player, InventoryView view) implements PlayerWorkEvent {
        @Override
        public PlayerWorkKind kind() {
            return PlayerWorkKind.INVENTORY_OPEN;
        }

        @Override
        public DispatchTiming timing() {
            return DispatchTiming.COALESCED_NEXT_TICK;
        }
    }

    record InventorySlotChangedWorkEvent(Player player, InventoryView view, int rawSlot)
            implements PlayerWorkEvent {
        @Override
        public PlayerWorkKind kind() {
            return PlayerWorkKind.INVENTORY_SLOT_CHANGED;
        }

        @Override
        public DispatchTiming timing() {
            return DispatchTiming.COALESCED_NEXT_TICK;
        }
    }

    /**
     * Every subscriber shares one cancel flag: any handler may set it, later handlers see it set,
     * and because publish returns only after all handlers have run, the publisher reads the final
     * value.
     */
    record InventoryDoubleClickPrepWorkEvent(
            Player player,
            InventoryView view,
            ItemStack anchor,
            AtomicBoolean cancel) implements PlayerWorkEvent {
        @Override
        public PlayerWorkKind kind() {
            return PlayerWorkKind.INVENTORY_DOUBLE_CLICK_PREP;
        }

        @Override
        public DispatchTiming timing() {
            return DispatchTiming.SYNC;
        }
    }

    /**
     * Uses the same cancel flag pattern as the double-click record, and adds the raw slot and the
     * ClickType of the click.
     */
    record InventoryPlaceMergePrepWorkEvent(
            Player player,
            InventoryView view,
            int rawSlot,
            ClickType click,
            AtomicBoolean cancel) implements PlayerWorkEvent {
        @Override
        public PlayerWorkKind kind() {
            return PlayerWorkKind.INVENTORY_PLACE_MERGE_PREP;
        }

        @Override
        public DispatchTiming timing() {
            return DispatchTiming.SYNC;
        }
    }

    record InventoryShiftClickPrepWorkEvent(
            Player player,
            InventoryView view,
            int rawSlot,
            ItemStack clicked) implements PlayerWorkEvent {
        @Override
        public PlayerWorkKind kind() {
            return PlayerWorkKind.INVENTORY_SHIFT_CLICK_PREP;
        }

        @Override
        public DispatchTiming timing() {
            return DispatchTiming.SYNC;
        }
    }

    /**
     * The commit record keeps only a Material, with no amount or item metadata.
     */
    record InventoryShiftClickCommitWorkEvent(Player player, Material shiftedMaterial)
            implements PlayerWorkEvent {
        @Override
        public PlayerWorkKind kind() {
            return PlayerWorkKind.INVENTORY_SHIFT_CLICK_COMMIT;
        }

        @Override
        public DispatchTiming timing() {
            return DispatchTiming.COALESCED_IMMEDIATE;
        }
    }

    /**
     * The bridge fills rawSlots from InventoryDragEvent.getRawSlots, one entry for each raw slot
     * the drag covered.
     */
    record InventoryDragWorkEvent(Player player, InventoryView view, Set<Integer> rawSlots)
            implements PlayerWorkEvent {
        @Override
        public PlayerWorkKind kind() {
            return PlayerWorkKind.INVENTORY_DRAG;
        }

        @Override
        public DispatchTiming timing() {
            return DispatchTiming.COALESCED_NEXT_TICK;
        }
    }

    record InventoryCloseWorkEvent(Player player, InventoryView view) implements PlayerWorkEvent {
        @Override
        public PlayerWorkKind kind() {
            return PlayerWorkKind.INVENTORY_CLOSE;
        }

        @Override
        public DispatchTiming timing() {
            return DispatchTiming.COALESCED_NEXT_TICK;
        }
    }

    /**
     * The bridge builds craftedSample as a clone, so subscribers can inspect or change it without
     * touching the event's result item.
     */
    record CraftPrepWorkEvent(Player player, ItemStack craftedSample) implements PlayerWorkEvent {
        @Override
        public PlayerWorkKind kind() {
            return PlayerWorkKind.CRAFT_PREP;
        }

        @Override
        public DispatchTiming timing() {
            return DispatchTiming.SYNC;
        }
    }

    /**
     * Only the material reaches the commit event; the amount and metadata of the crafted stack are
     * not carried.
     */
    record CraftCommitWorkEvent(Player player, Material craftedMaterial) implements PlayerWorkEvent {
        @Override
        public PlayerWorkKind kind() {
            return PlayerWorkKind.CRAFT_COMMIT;
        }

        @Override
        public DispatchTiming timing() {
            return DispatchTiming.COALESCED_IMMEDIATE;
        }
    }
}
