// Stand-in for the Bukkit 1.8 API class org.bukkit.entity.Player.
package org.bukkit.entity;

import java.net.InetSocketAddress;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.conversations.Conversable;

/** An online player. Every method may be called from any thread. */
public interface Player extends HumanEntity, CommandSender, Conversable {

    String getDisplayName();

    void setDisplayName(String name);

    boolean canSee(Player player);

    /** Disconnects the player with this message; off the main thread it happens on the main thread. */
    void kickPlayer(String message);

    void playSound(Location location, Sound sound, float volume, float pitch);

    Location getLocation();

    InetSocketAddress getAddress();

    boolean isOnline();
}
