// Stand-in for the Bukkit 1.8 API class org.bukkit.event.HandlerList.
package org.bukkit.event;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredListener;

/**
 * The listeners of one event class, kept in priority order. Each event class holds one in a
 * static field and returns it from getHandlers() and a static getHandlerList().
 */
public class HandlerList {

    private final List<RegisteredListener> listeners = new ArrayList<>();
    private volatile RegisteredListener[] baked = new RegisteredListener[0];

    public HandlerList() {
    }

    public synchronized void register(RegisteredListener listener) {
        listeners.add(listener);
        bake();
    }

    public synchronized void unregister(Plugin plugin) {
        listeners.removeIf(listener -> listener.getPlugin() == plugin);
        bake();
    }

    public synchronized void unregister(Listener listener) {
        listeners.removeIf(registered -> registered.getListener() == listener);
        bake();
    }

    /** The listeners in priority order (LOWEST first, MONITOR last), registration order within one. */
    public RegisteredListener[] getRegisteredListeners() {
        return baked;
    }

    private void bake() {
        List<RegisteredListener> sorted = new ArrayList<>(listeners);
        sorted.sort(Comparator.comparingInt(listener -> listener.getPriority().ordinal()));
        baked = sorted.toArray(new RegisteredListener[0]);
    }
}
