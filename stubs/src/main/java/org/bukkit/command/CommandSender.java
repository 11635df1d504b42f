// Stand-in for the Bukkit 1.8 API class org.bukkit.command.CommandSender.
package org.bukkit.command;

import org.bukkit.permissions.Permissible;

/** Something that can run commands and receive messages: a player or the console. */
public interface CommandSender extends Permissible {

    void sendMessage(String message);

    String getName();
}
