// Stand-in for the Bukkit 1.8 API class org.bukkit.event.Event.
package org.bukkit.event;

/**
 * Something that happened, passed to the listeners registered in its handler list. An
 * asynchronous event must be fired off the main thread.
 */
public abstract class Event {

    private final boolean async;

    public Event() {
        this(false);
    }

    public Event(boolean isAsync) {
        this.async = isAsync;
    }

    public String getEventName() {
        return getClass().getSimpleName();
    }

    public abstract HandlerList getHandlers();

    public final boolean isAsynchronous() {
        return async;
    }
}
