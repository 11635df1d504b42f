/*
 * The states a network server can be in, each with a chat colour.
 */
package cc.fenlador.venom.network.data

import org.bukkit.ChatColor

enum class ServerStatus(val color: ChatColor) {

    ONLINE(ChatColor.GREEN),
    OFFLINE(ChatColor.RED)

}
