// Stand-in for Proton's BackButton: a button that opens the given menu again.
package cc.fenlador.proton.menu.buttons

import cc.fenlador.proton.menu.Button
import cc.fenlador.proton.menu.Menu
import org.bukkit.Material
import org.bukkit.entity.Player
import org.bukkit.event.inventory.ClickType

class BackButton(private val menu: Menu) : Button() {

    override fun getName(player: Player?): String {
        return "§cBack"
    }

    override fun getMaterial(player: Player?): Material {
        return Material.PAPER
    }

    override fun getDescription(player: Player?): List<String> {
        return listOf("§7Return to the previous menu.")
    }

    override fun clicked(player: Player, slot: Int, clickType: ClickType?) {
        menu.openMenu(player)
    }
}
