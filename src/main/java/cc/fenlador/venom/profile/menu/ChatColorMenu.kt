/*
 * Menu with one wool button per chat colour, each handled by ChatColorElement.
 */
package cc.fenlador.venom.profile.menu

import cc.fenlador.proton.menu.Button
import cc.fenlador.proton.menu.Menu
import cc.fenlador.venom.profile.menu.element.ChatColorElement
import org.bukkit.ChatColor
import org.bukkit.entity.Player

class ChatColorMenu : Menu() {
    override fun getTitle(player: Player): String {
        return ChatColor.BLUE.toString() + "Colors"
    }

    override fun getButtons(player: Player): MutableMap<Int, Button> {
        // Ordinals 1..15 drop BLACK and the formatting codes, leaving 15 colours; descending order
        // puts WHITE in slot 0 and DARK_BLUE in slot 14.
        return ChatColor.values()
                .filter { it.ordinal in 1..15 }
                .sortedByDescending { it.ordinal }
                .withIndex()
                .associate { it.index to ChatColorElement(it.value) }
                .toMutableMap()
    }
}
