// Stand-in for the Bukkit 1.8 API class org.bukkit.Server.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {

    /** The online player with this id, or null. */
    Player getPlayer(UUID id);

    /** The online player with exactly this name (case-insensitive), or null. */
    Player getPlayer(String name);

    Collection<? extends Player> getOnlinePlayers();

    int getMaxPlayers();

    BukkitScheduler getScheduler();

    PluginManager getPluginManager();

    ConsoleCommandSender getConsoleSender();

    /** True on the server's main thread only. */
    boolean isPrimaryThread();

    Inventory createInventory(InventoryHolder owner, int size, String title);
}
