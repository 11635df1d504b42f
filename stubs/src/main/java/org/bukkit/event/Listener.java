// Stand-in for the Bukkit 1.8 API class org.bukkit.event.Listener.
package org.bukkit.event;

/** Marks a class whose @EventHandler methods are registered with registerEvents. */
public interface Listener {
}
