// Stand-in for the Paper server API: only what Valtelio uses.
package org.bukkit.configuration;

/** The text is no valid configuration. */
public class InvalidConfigurationException extends Exception {
    public InvalidConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
