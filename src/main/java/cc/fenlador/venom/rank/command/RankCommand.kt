/*
 * Handles the hidden rank command by opening a new rank editor menu for the player who ran it.
 */
package cc.fenlador.venom.rank.command

import cc.fenlador.proton.command.Command
import cc.fenlador.venom.rank.menu.RankEditorMenu
import org.bukkit.entity.Player

object RankCommand {

    @JvmStatic
    @Command(names = ["rank"], permission = "command.rank", hidden = true, description = "")
    fun execute(player: Player) {
        RankEditorMenu().openMenu(player)
    }

}
