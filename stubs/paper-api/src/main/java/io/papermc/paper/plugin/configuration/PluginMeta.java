// Stand-in for the Paper server API: only what Valtelio uses.
package io.papermc.paper.plugin.configuration;

import java.util.List;

/** What plugin.yml declares about a plug-in. */
public interface PluginMeta {
    String getName();

    String getVersion();

    String getMainClass();

    List<String> getAuthors();
}
