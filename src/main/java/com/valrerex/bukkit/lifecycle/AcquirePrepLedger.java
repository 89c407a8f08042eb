/*
 * Records, within one game tick, which preparation source has claimed each merge key. A
 * higher-priority source may replace a lower one, while an equal or lower one is rejected. The
 * whole map is dropped whenever a call arrives with a different tick.
 */
package com.valrerex.bukkit.lifecycle;

import com.valrerex.bukkit.item.StackMergeKey;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public final class AcquirePrepLedger {

    public enum PrepSource {
        PICKUP_LOW(1),
        SHIFT_CLICK_LOW(1),
        CRAFT_LOW(2);

        private final int priority;

        PrepSource(int priority) {
            this.priority = priority;
        }

        int priority() {
            return priority;
        }
    }

    private long tick = -1L;
    private final Map<StackMergeKey, PrepSource> remembered = new HashMap<>();

    public boolean tryRecord(long currentTick, @NotNull StackMergeKey key, @NotNull PrepSource source) {
        resetIfNewTick(currentTick);
        PrepSource existing = remembered.get(key);
        // Equal priority also loses: PICKUP_LOW followed by SHIFT_CLICK_LOW in one tick returns
        // false, while CRAFT_LOW (2) after either returns true.
        if (existing != null && source.priority() <= existing.priority()) {
            return false;
        }
        remembered.put(key, source);
        return true;
    }

    public void clear() {
        tick = -1L;
        remembered.clear();
    }

    private void resetIfNewTick(long currentTick) {
        if (currentTick != tick) {
            tick = currentTick;
            remembered.clear();
        }
    }
}
