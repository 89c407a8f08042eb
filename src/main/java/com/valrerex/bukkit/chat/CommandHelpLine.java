package com.valrerex.bukkit.chat;

import org.jetbrains.annotations.NotNull;

/**
 * Formats a single help bullet line: {@code /command <args> - description}.
 */
public final class CommandHelpLine {

    private CommandHelpLine() {
    }

    /** Builds a help bullet line from a command syntax and description. */
    @NotNull
    public static String format(@NotNull String command, @NotNull String description) {
        // Same output as ChatSections.bullet, with codes already translated to section signs.
        return ChatSections.bullet(command, description);
    }
}
