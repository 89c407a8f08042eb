package com.valtelio.plugin.identity;

import com.valrerex.bukkit.item.ProtectedPdcContributions;
import com.valrerex.bukkit.item.ProtectedPdcTagEntry;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Entry point for Valtelio's protected-PDC tags, collected from
 * {@link ProtectedPdcContributions.Consumer#VALTELIO}.
 */
public final class ValtelioProtectedPdcSeeds {

    private ValtelioProtectedPdcSeeds() {
    }

    /** Valtelio's protected-PDC tag contributions. */
    @NotNull
    public static List<ProtectedPdcTagEntry> seedDefaults() {
        // Delegates entirely to the shared contribution registry for the VALTELIO consumer. This
        // class adds no entries of its own.
        return ProtectedPdcContributions.collect(ProtectedPdcContributions.Consumer.VALTELIO);
    }
}
