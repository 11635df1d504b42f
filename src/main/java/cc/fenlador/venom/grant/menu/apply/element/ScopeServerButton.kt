/*
 * A scope menu button for one server name that adds the name to the menu's shared scopes set or
 * removes it, then reopens the menu. The name colour, the wool colour and the lore all follow
 * whether the set holds this server.
 */
package cc.fenlador.venom.grant.menu.apply.element

import cc.fenlador.proton.menu.Button
import cc.fenlador.venom.grant.menu.apply.ScopeMenu
import org.bukkit.ChatColor
import org.bukkit.DyeColor
import org.bukkit.Material
import org.bukkit.entity.Player
import org.bukkit.event.inventory.ClickType

/**
 * Toggles one server in the scope menu's choice.
 */
class ScopeServerButton(private val menu: ScopeMenu, private val server: String) : Button() {

    /**
     * Read from the set on each call rather than stored, so it stays correct after any button
     * changes the set.
     */
    private val selected: Boolean
        get() = menu.scopes.contains(server)

    override fun getName(player: Player?): String {
        return "${if (selected) ChatColor.GREEN else ChatColor.RED}$server"
    }

    override fun getMaterial(player: Player?): Material {
        return Material.WOOL
    }

    override fun getDescription(player: Player?): List<String> {
        return arrayListOf(
            " ",
            if (selected) "${ChatColor.YELLOW}Click to remove this server." else "${ChatColor.YELLOW}Click to add this server."
        )
    }

    override fun getDamageValue(player: Player?): Byte {
        return (if (selected) DyeColor.LIME else DyeColor.RED).woolData
    }

    override fun clicked(player: Player, slot: Int, clickType: ClickType) {
        // remove returns false when the server was absent, so this one call toggles: a present
        // server is removed, an absent one is added.
        if (!menu.scopes.remove(server)) {
            menu.scopes.add(server)
        }

        menu.openMenu(player)
    }

}
