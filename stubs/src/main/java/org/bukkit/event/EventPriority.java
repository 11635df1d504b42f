// Stand-in for the Bukkit 1.8 API class org.bukkit.event.EventPriority.
package org.bukkit.event;

/** The order listeners run in: LOWEST first, MONITOR last. */
public enum EventPriority {
    LOWEST,
    LOW,
    NORMAL,
    HIGH,
    HIGHEST,
    MONITOR
}
