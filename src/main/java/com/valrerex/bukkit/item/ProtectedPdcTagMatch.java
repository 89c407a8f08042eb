package com.valrerex.bukkit.item;

import org.jetbrains.annotations.NotNull;

/** Result of matching a stack against one catalog row. */
public record ProtectedPdcTagMatch(@NotNull ProtectedPdcTagEntry entry, @NotNull String matchedTag) {}
