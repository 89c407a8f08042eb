// Stand-in for the Paper server API: only what Valtelio uses.
package org.bukkit.event;

/** Something that happened on the server, handed to listeners. */
public abstract class Event {
    public String getEventName() {
        return getClass().getSimpleName();
    }

    /** Whether an action is allowed. */
    public enum Result {
        DENY,
        DEFAULT,
        ALLOW
    }
}
