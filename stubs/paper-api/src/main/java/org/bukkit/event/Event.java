// Stand-in for the Paper server API: only what Valtelio uses.
package org.bukkit.event;

/** Something that happened on the server, handed to listeners. */
public abstract class Event {
    private final boolean async;

    protected Event() {
        this(false);
    }

    protected Event(boolean async) {
        this.async = async;
    }

    public String getEventName() {
        return getClass().getSimpleName();
    }

    public final boolean isAsynchronous() {
        return async;
    }

    /** Whether an action is allowed. */
    public enum Result {
        DENY,
        DEFAULT,
        ALLOW
    }
}
