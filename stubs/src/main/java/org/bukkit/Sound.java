// Stand-in for the Bukkit 1.8 API class org.bukkit.Sound.
package org.bukkit;

/** The sounds the plug-in plays. */
public enum Sound {
    SUCCESSFUL_HIT
}
