/*
 * Opens a menu of every session recorded for a player, for a sender that must be a Player since
 * only a player can have a menu opened.
 */
package cc.fenlador.venom.api.command

import cc.fenlador.proton.command.Command
import cc.fenlador.proton.command.param.Parameter
import cc.fenlador.venom.Venom
import cc.fenlador.venom.api.menu.SessionMenu
import cc.fenlador.venom.util.PlayerUtil
import org.bukkit.ChatColor
import org.bukkit.entity.Player
import java.util.UUID

object SessionCommand {

    @Command(names = ["sessions", "session"], permission = "command.sessions", async = true, description = "view a user's sessions.")
    @JvmStatic
    fun execute(player: Player, @Parameter(name = "player") uuid: UUID) {
        val sessions = Venom.instance.api.sessionHandler.repository.findAllByPlayer(uuid)
        val displayName = PlayerUtil.getDisplayName(uuid, Venom.instance.serverHandler.server)

        // An empty result gets a chat reply instead of an empty menu.
        if (sessions.isEmpty()) {
            player.sendMessage(displayName + ChatColor.RED + " has no sessions!")
            return
        }

        // The menu is given the uuid, display name and fetched sessions together.
        val menu = SessionMenu(uuid, displayName, sessions)
        menu.openMenu(player)
    }

}
