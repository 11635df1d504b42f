// Stand-in for the Bukkit 1.8 API class org.bukkit.plugin.EventExecutor.
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;

/** Calls one listener method with an event. */
public interface EventExecutor {

    void execute(Listener listener, Event event) throws Exception;
}
