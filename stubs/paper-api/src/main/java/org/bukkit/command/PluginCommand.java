// Stand-in for the Paper server API: only what Valtelio uses.
package org.bukkit.command;

import java.util.List;
import org.bukkit.plugin.Plugin;

/** A command that a plug-in declares in plugin.yml; it runs the executor the plug-in sets. */
public final class PluginCommand extends Command {
    private final Plugin owner;
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String name, Plugin owner) {
        super(name);
        this.owner = owner;
    }

    public Plugin getPlugin() {
        return owner;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public void setTabCompleter(TabCompleter completer) {
        this.completer = completer;
    }

    @Override
    public boolean execute(CommandSender sender, String label, String[] args) {
        // A disabled plug-in gives false here, where Bukkit throws CommandException; no permission
        // test is made, and exceptions from the executor are not wrapped.
        if (!owner.isEnabled() || executor == null) {
            return false;
        }
        boolean handled = executor.onCommand(sender, this, label, args);
        if (!handled && !getUsage().isEmpty()) {
            for (String line : getUsage().replace("<command>", label).split("\n")) {
                sender.sendMessage(line);
            }
        }
        return handled;
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        TabCompleter source = completer != null ? completer
                : executor instanceof TabCompleter fromExecutor ? fromExecutor : null;
        List<String> out = source == null ? null : source.onTabComplete(sender, this, alias, args);
        return out == null ? List.of() : out;
    }
}
