/*
 * Shows a rank as paper named by its display name, with its prefix, priority and permission count
 * in the lore, and opens a new RankEditMenu for it on each click.
 */
package cc.fenlador.venom.rank.menu.element

import cc.fenlador.proton.menu.Button
import cc.fenlador.venom.rank.data.Rank
import cc.fenlador.venom.rank.menu.RankEditMenu
import org.bukkit.ChatColor
import org.bukkit.Material
import org.bukkit.entity.Player
import org.bukkit.event.inventory.ClickType

/**
 * One rank in the rank editor; clicking it opens the rank's edit menu.
 */
class RankButton(private val rank: Rank) : Button() {

    override fun getName(player: Player?): String {
        return rank.displayName
    }

    override fun getMaterial(player: Player?): Material {
        return Material.PAPER
    }

    override fun getDescription(player: Player?): List<String> {
        return arrayListOf(
            " ",
            "${ChatColor.YELLOW}Prefix: ${ChatColor.RESET}${if (rank.prefix == "") "${ChatColor.RED}None" else rank.prefix}",
            "${ChatColor.YELLOW}Priority: ${ChatColor.RED}${rank.priority}",
            "${ChatColor.YELLOW}Permissions: ${ChatColor.RED}${rank.permissions.size}",
            " ",
            "${ChatColor.GREEN}Click to edit this rank."
        )
    }

    override fun clicked(player: Player, slot: Int, clickType: ClickType) {
        RankEditMenu(rank).openMenu(player)
    }

}
