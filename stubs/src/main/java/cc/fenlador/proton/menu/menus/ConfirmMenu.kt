// Stand-in for Proton's ConfirmMenu: a yes/no menu that closes and reports the answer to a callback.
package cc.fenlador.proton.menu.menus

import cc.fenlador.proton.menu.Button
import cc.fenlador.proton.menu.Menu
import cc.fenlador.proton.util.Callback
import org.bukkit.Material
import org.bukkit.entity.Player
import org.bukkit.event.inventory.ClickType

open class ConfirmMenu(private val title: String, private val callback: Callback<Boolean>) : Menu() {

    override fun getTitle(player: Player): String {
        return title
    }

    override fun getButtons(player: Player): MutableMap<Int, Button> {
        return hashMapOf(
            2 to AnswerButton(true),
            6 to AnswerButton(false)
        )
    }

    private inner class AnswerButton(private val answer: Boolean) : Button() {

        override fun getName(player: Player?): String {
            return if (answer) "§aConfirm" else "§cCancel"
        }

        override fun getMaterial(player: Player?): Material {
            return Material.WOOL
        }

        override fun getDescription(player: Player?): List<String> {
            return emptyList()
        }

        // Lime and red wool.
        override fun getDamageValue(player: Player?): Byte {
            return if (answer) 5 else 14
        }

        override fun clicked(player: Player, slot: Int, clickType: ClickType?) {
            // Closed first, so a menu the callback opens stays open.
            player.closeInventory()
            callback.callback(answer)
        }
    }
}
