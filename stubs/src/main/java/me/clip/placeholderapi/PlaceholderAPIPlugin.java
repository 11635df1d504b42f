// Stand-in for the PlaceholderAPI plug-in itself, so that getPlugin("PlaceholderAPI") finds it.
package me.clip.placeholderapi;

import org.bukkit.plugin.java.JavaPlugin;

public class PlaceholderAPIPlugin extends JavaPlugin {

    public PlaceholderAPIPlugin() {
    }
}
