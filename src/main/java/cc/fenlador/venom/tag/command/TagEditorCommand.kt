/*
 * Opens a new TagEditorMenu for a player running /tageditor, a hidden command declared with the
 * command.tageditor permission.
 */
package cc.fenlador.venom.tag.command

import cc.fenlador.proton.command.Command
import cc.fenlador.venom.tag.menu.TagEditorMenu
import org.bukkit.entity.Player

object TagEditorCommand {

    @JvmStatic
    @Command(names = ["tageditor"], permission = "command.tageditor", hidden = true)
    fun execute(player: Player) {
        TagEditorMenu().openMenu(player)
    }

}
