/*
 * Reports when a player was last on, from their most recent session: a session still on a server
 * yields an online line naming that server, otherwise the last server and time elapsed since
 * logout.
 */
package cc.fenlador.venom.api.command

import cc.fenlador.proton.command.Command
import cc.fenlador.proton.command.param.Parameter
import cc.fenlador.venom.Venom
import cc.fenlador.venom.util.PlayerUtil
import cc.fenlador.venom.util.TimeUtil
import org.bukkit.ChatColor
import org.bukkit.command.CommandSender
import java.util.UUID

object SeenCommand {

    @Command(names = ["seen", "lastonline"], permission = "command.seen", async = true)
    @JvmStatic
    fun execute(sender: CommandSender, @Parameter(name = "player") uuid: UUID) {
        val session = Venom.instance.api.sessionHandler.repository.findMostRecentByPlayer(uuid)

        // No session at all means the player never joined; the plain profile name is used since no
        // display name is needed.
        if (session == null) {
            sender.sendMessage(ChatColor.RED.toString() + Venom.instance.api.profileHandler.findName(uuid) + " has never joined the server.")
            return
        }

        val server = session.findCurrentServer()
        val displayName = PlayerUtil.getDisplayName(uuid, Venom.instance.serverHandler.server)

        if (server != null) {
            sender.sendMessage("$displayName${ChatColor.YELLOW} is currently ${ChatColor.GREEN}online ${ChatColor.YELLOW}on ${ChatColor.RED}${server}${ChatColor.YELLOW}.")
        } else {
            // Elapsed time is now minus session.logout in milliseconds, so a logout 90,000 ms ago
            // passes 90000 to the formatter; a missing lastServer prints Unknown.
            sender.sendMessage(
                (displayName
                        + ChatColor.YELLOW + " was last seen on "
                        + ChatColor.RED + (session.lastServer ?: "Unknown")
                        + ' '
                        + ChatColor.LIGHT_PURPLE + TimeUtil.formatIntoDetailedString(System.currentTimeMillis() - session.logout) + ' '
                        + ChatColor.YELLOW + "ago."))
        }
    }
}
