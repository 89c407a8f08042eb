// Stand-in for the Paper server: the console as a command sender. Not the real server.
package standin;

import net.kyori.adventure.text.Component;
import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;

/** The server console: holds every permission, prints what it is sent. */
public final class ConsoleSender implements CommandSender {
    private final StandinServer server;

    ConsoleSender(StandinServer server) {
        this.server = server;
    }

    @Override
    public void sendMessage(String message) {
        for (String line : message.split("\n")) {
            server.out.println("[console] " + ChatColor.stripColor(line));
        }
    }

    @Override
    public void sendMessage(Component message) {
        sendMessage(Text.plain(message));
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public Server getServer() {
        return server;
    }

    @Override
    public boolean hasPermission(String name) {
        return true;
    }

    @Override
    public boolean isOp() {
        return true;
    }
}
