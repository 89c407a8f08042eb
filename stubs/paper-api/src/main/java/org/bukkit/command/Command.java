// Stand-in for the Paper server API: only what Valtelio uses.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

/** A command with its name and usage. */
public abstract class Command {
    private final String name;
    private String usage;
    private List<String> aliases = new ArrayList<>();

    protected Command(String name) {
        this.name = name;
        this.usage = "/" + name;
    }

    public abstract boolean execute(CommandSender sender, String label, String[] args);

    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        // This is always empty here; Bukkit's default offers matching online player names.
        return List.of();
    }

    public String getName() {
        return name;
    }

    public String getUsage() {
        return usage;
    }

    public Command setUsage(String usage) {
        this.usage = usage == null ? "" : usage;
        return this;
    }

    public List<String> getAliases() {
        return aliases;
    }

    public Command setAliases(List<String> aliases) {
        this.aliases = new ArrayList<>(aliases);
        return this;
    }
}
