// Stand-in for the Bukkit 1.8 API class org.bukkit.plugin.PluginManager.
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;

/** Plug-ins by name, and the event bus. */
public interface PluginManager {

    /** The plug-in with this name, or null. */
    Plugin getPlugin(String name);

    Plugin[] getPlugins();

    boolean isPluginEnabled(String name);

    /** Registers every @EventHandler method of the listener, private ones included. */
    void registerEvents(Listener listener, Plugin plugin);

    /** Runs the event's listeners in priority order on the calling thread. */
    void callEvent(Event event);
}
