// Stand-in for the Bukkit 1.8 API class org.bukkit.Sound.
package org.bukkit;

/** The sounds the plug-in and the menus play. */
public enum Sound {
    CLICK,
    LEVEL_UP,
    NOTE_PLING,
    ORB_PICKUP,
    SUCCESSFUL_HIT,
    VILLAGER_NO,
    VILLAGER_YES
}
