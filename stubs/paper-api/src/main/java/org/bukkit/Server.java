// Stand-in for the Paper server API: only what Valtelio uses.
package org.bukkit;

import com.destroystokyo.paper.profile.PlayerProfile;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.logging.Logger;
import org.bukkit.block.data.BlockData;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.Recipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

/** The running server, as plug-ins reach it. */
public interface Server {
    boolean addRecipe(Recipe recipe);

    Recipe getRecipe(NamespacedKey key);

    Iterator<Recipe> recipeIterator();

    Inventory createInventory(InventoryHolder owner, int size, String title);

    PlayerProfile createProfile(UUID id, String name);

    BlockData createBlockData(Material material);

    boolean dispatchCommand(CommandSender sender, String commandLine);

    CommandSender getConsoleSender();

    OfflinePlayer getOfflinePlayer(String name);

    OfflinePlayer getOfflinePlayer(UUID id);

    OfflinePlayer[] getOfflinePlayers();

    Collection<? extends Player> getOnlinePlayers();

    Player getPlayerExact(String name);

    PluginManager getPluginManager();

    BukkitScheduler getScheduler();

    <T extends Keyed> Iterable<Tag<T>> getTags(String registry, Class<T> type);

    <T extends Keyed> Tag<T> getTag(String registry, NamespacedKey tag, Class<T> type);

    List<World> getWorlds();

    CommandMap getCommandMap();

    int getCurrentTick();

    Logger getLogger();
}
