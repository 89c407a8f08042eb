/*
 * Lore-line checks for stamp-owned, group-owned and protected identity lines, answered by the
 * current environment policy's StampLorePolicy. The policy is looked up on every call, never
 * cached. The strip methods clean each raw line of colour codes and surrounding whitespace, ask
 * one of the checks, and remove matching lines from the caller's list in place.
 */
package com.valrerex.bukkit.item.identity;

import com.valrerex.bukkit.item.identity.policy.IdentityEnvironment;

import java.util.Iterator;
import java.util.List;

import org.bukkit.ChatColor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Stamp lore rules backed by the current identity policy.
 */
public final class StampLoreAccess {

    public static final String SHIRESELL_GROUP = "shiresell";
    public static final String VALTELIO_GROUP = "valtelio";

    private StampLoreAccess() {
    }

    /** True for any configured stamp-managed lore line. */
    public static boolean isStampOwnedLine(@NotNull String strippedLine) {
        // This literal line is treated as stamp-owned before the policy is consulted, so it
        // matches even when the policy lists no such rule.
        if (strippedLine.equals("shire-sell-worth")) {
            return true;
        }
        return IdentityEnvironment.get().stampLorePolicy().isStampOwnedLine(strippedLine);
    }

    public static boolean isShireSellOwned(@NotNull String strippedLine) {
        if (strippedLine.equals("shire-sell-worth")) {
            return true;
        }
        // Limits the policy check to lines owned by the named group, after the same literal
        // shortcut as above.
        return IdentityEnvironment.get().stampLorePolicy().isStampOwnedLine(strippedLine, SHIRESELL_GROUP);
    }

    public static boolean isValtelio(@NotNull String strippedLine) {
        return IdentityEnvironment.get().stampLorePolicy().isStampOwnedLine(strippedLine, VALTELIO_GROUP);
    }

    public static boolean isStampBoundary(@NotNull String strippedLine) {
        // A boundary is currently the same test as a stamp-owned line.
        return isStampOwnedLine(strippedLine);
    }

    public static boolean isProtectedIdentityLine(@NotNull String strippedLine) {
        return IdentityEnvironment.get().stampLorePolicy().isProtectedIdentityLine(strippedLine);
    }

    /**
     * Mutates the given list through its iterator, so the list must support removal; lines that
     * strip to nothing are kept.
     */
    public static void stripShireSellLines(@NotNull List<String> lore) {
        Iterator<String> it = lore.iterator();
        while (it.hasNext()) {
            String line = strip(it.next());
            if (line != null && isShireSellOwned(line)) {
                it.remove();
            }
        }
    }

    public static void stripValtelioLines(@NotNull List<String> lore) {
        Iterator<String> it = lore.iterator();
        while (it.hasNext()) {
            String line = strip(it.next());
            if (line != null && isValtelio(line)) {
                it.remove();
            }
        }
    }

    public static void stripStampOwnedLines(@NotNull List<String> lore) {
        Iterator<String> it = lore.iterator();
        while (it.hasNext()) {
            String line = strip(it.next());
            if (line != null && isStampOwnedLine(line)) {
                it.remove();
            }
        }
    }

    @Nullable
    private static String strip(@Nullable String line) {
        if (line == null || line.isBlank()) {
            return null;
        }
        String stripped = ChatColor.stripColor(line);
        return stripped == null ? null : stripped.trim();
    }
}
