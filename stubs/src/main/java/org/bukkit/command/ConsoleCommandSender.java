// Stand-in for the Bukkit 1.8 API class org.bukkit.command.ConsoleCommandSender.
package org.bukkit.command;

import org.bukkit.conversations.Conversable;

/** The server console. It is an operator. */
public interface ConsoleCommandSender extends CommandSender, Conversable {
}
