/*
 * Renders a tag as a name-tag item whose lore shows id, prefix, priority and readiness. The Tag is
 * held by reference, so the text follows its current fields each time it is drawn.
 */
package cc.fenlador.venom.tag.menu.element

import cc.fenlador.proton.menu.Button
import cc.fenlador.venom.tag.data.Tag
import cc.fenlador.venom.tag.menu.TagEditMenu
import org.bukkit.ChatColor
import org.bukkit.Material
import org.bukkit.entity.Player
import org.bukkit.event.inventory.ClickType

/**
 * One tag in the tag editor; clicking it opens the tag's edit menu.
 */
class TagButton(private val tag: Tag) : Button() {

    override fun getName(player: Player?): String {
        // Without a display name the id is shown in white; otherwise the display name keeps its
        // own colour codes.
        return if (tag.displayName == "") "${ChatColor.WHITE}${tag.id}" else tag.displayName
    }

    override fun getMaterial(player: Player?): Material {
        return Material.NAME_TAG
    }

    override fun getDescription(player: Player?): List<String> {
        // RESET before the prefix lets the prefix's own colours show. Ready says Yes only when the
        // prefix and the display name are both non-blank.
        return arrayListOf(
            " ",
            "${ChatColor.YELLOW}Id: ${ChatColor.RED}${tag.id}",
            "${ChatColor.YELLOW}Prefix: ${ChatColor.RESET}${if (tag.prefix == "") "${ChatColor.RED}None" else tag.prefix}",
            "${ChatColor.YELLOW}Priority: ${ChatColor.RED}${tag.priority}",
            "${ChatColor.YELLOW}Ready: ${if (tag.isReadyForProduction()) "${ChatColor.GREEN}Yes" else "${ChatColor.RED}No"}",
            " ",
            "${ChatColor.GREEN}Click to edit this tag."
        )
    }

    override fun clicked(player: Player, slot: Int, clickType: ClickType) {
        // The edit menu gets this same Tag object, so its edits show in this button.
        TagEditMenu(tag).openMenu(player)
    }

}
