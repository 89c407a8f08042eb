// Stand-in for the Paper server API: only what Valtelio uses.
package org.bukkit.plugin;

import io.papermc.paper.plugin.configuration.PluginMeta;
import java.io.File;
import java.io.InputStream;
import java.util.logging.Logger;
import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;

/** A plug-in loaded by the server. */
public interface Plugin {
    String getName();

    PluginMeta getPluginMeta();

    Logger getLogger();

    Server getServer();

    boolean isEnabled();

    File getDataFolder();

    FileConfiguration getConfig();

    InputStream getResource(String filename);

    void saveResource(String resourcePath, boolean replace);

    void onEnable();

    void onDisable();
}
