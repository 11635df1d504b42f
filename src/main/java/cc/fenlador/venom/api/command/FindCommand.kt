/*
 * Tells the sender which server a player is on, naming the player by a display name resolved
 * against this server; the network lookup's result picks one of two replies.
 */
package cc.fenlador.venom.api.command

import cc.fenlador.proton.command.Command
import cc.fenlador.proton.command.param.Parameter
import cc.fenlador.venom.Venom
import cc.fenlador.venom.VenomAPI
import cc.fenlador.venom.util.PlayerUtil
import org.bukkit.ChatColor
import org.bukkit.command.CommandSender
import java.util.UUID

object FindCommand {

    @Command(names = ["find", "whereis"], permission = "command.find", description = "See the server an user is currently playing on.", async = true, hidden = true)
    @JvmStatic
    fun execute(sender: CommandSender, @Parameter(name = "player") uuid: UUID) {
        val server = VenomAPI.instance.networkHandler.findServer(uuid)
        val displayName = PlayerUtil.getDisplayName(uuid, Venom.instance.serverHandler.server)

        // A null result from findServer means off the network; any non-null server is named by its
        // id.
        if (server == null) {
            sender.sendMessage(displayName + ChatColor.RED + " is currently not on the network.")
            return
        }

        sender.sendMessage("$displayName${ChatColor.GREEN} is currently on ${ChatColor.YELLOW}${server.id}${ChatColor.GREEN}.")
    }

}
