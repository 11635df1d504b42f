/*
 * A menu button that empties the scope menu's shared server set and reopens the menu, so every
 * button redraws from that set; an empty set is what marks the grant as global.
 */
package cc.fenlador.venom.grant.menu.apply.element

import cc.fenlador.proton.menu.Button
import cc.fenlador.venom.grant.menu.apply.ScopeMenu
import org.bukkit.ChatColor
import org.bukkit.Material
import org.bukkit.entity.Player
import org.bukkit.event.inventory.ClickType

/**
 * Clears the chosen servers, so the grant applies on every server.
 */
class ScopeGlobalButton(private val menu: ScopeMenu) : Button() {

    override fun getName(player: Player?): String {
        // Green while no server is picked, meaning global is the current choice; red as soon as
        // the set holds any server.
        return "${if (menu.scopes.isEmpty()) ChatColor.GREEN else ChatColor.RED}Global"
    }

    override fun getMaterial(player: Player?): Material {
        return Material.COMPASS
    }

    override fun getDescription(player: Player?): List<String> {
        return arrayListOf(
            " ",
            if (menu.scopes.isEmpty()) "${ChatColor.YELLOW}This grant applies on every server." else "${ChatColor.YELLOW}Click to apply this grant on every server."
        )
    }

    override fun clicked(player: Player, slot: Int, clickType: ClickType) {
        // Reopening rebuilds the buttons, so this name and its lore switch state right after the
        // click.
        menu.scopes.clear()
        menu.openMenu(player)
    }

}
