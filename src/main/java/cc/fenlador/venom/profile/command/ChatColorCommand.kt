/*
 * Opens a fresh ChatColorMenu for whoever runs chatcolor or color, with no checks beforehand.
 */
package cc.fenlador.venom.profile.command

import cc.fenlador.proton.command.Command
import cc.fenlador.venom.profile.menu.ChatColorMenu
import org.bukkit.entity.Player

object ChatColorCommand {

    @JvmStatic
    @Command(names = ["chatcolor", "color"], permission = "")
    fun execute(player: Player) {
        ChatColorMenu().openMenu(player)
    }
    
}
