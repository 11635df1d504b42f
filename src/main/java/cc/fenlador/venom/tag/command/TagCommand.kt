/*
 * Opens a new TagMenu for the player who runs /tag or /tags.
 */
package cc.fenlador.venom.tag.command

import cc.fenlador.proton.command.Command
import cc.fenlador.venom.tag.menu.TagMenu
import org.bukkit.entity.Player

object TagCommand {

    @JvmStatic
    @Command(names = ["tag", "tags"], permission = "")
    fun execute(player: Player) {
        TagMenu().openMenu(player)
    }

}
