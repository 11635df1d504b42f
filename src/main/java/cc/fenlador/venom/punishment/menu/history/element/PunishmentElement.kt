/*
 * A category button for one punishment type: it shows the type's name in its color and, when
 * clicked, opens a HistoryMenu over the given set of punishments and profile.
 */
package cc.fenlador.venom.punishment.menu.history.element

import cc.fenlador.proton.menu.Button
import cc.fenlador.venom.profile.mojang.MojangProfile
import cc.fenlador.venom.punishment.data.Punishment
import cc.fenlador.venom.punishment.menu.history.HistoryMenu

import org.apache.commons.lang3.StringUtils
import org.bukkit.Material
import org.bukkit.entity.Player
import org.bukkit.event.inventory.ClickType

class PunishmentElement(private val type: Punishment.Type, private val punishments: Set<Punishment>, private val mojangProfile: MojangProfile) : Button() {

    override fun getName(player: Player?): String {
        // Underscores become spaces, the first letter is capitalised, and an "s" is appended, so
        // GHOST_MUTE becomes "ghost mute", then "Ghost mute", then "Ghost mutes".
        return type.color.toString() + StringUtils.capitalize(type.name.toLowerCase().replace("_", " ")) + 's'
    }

    override fun getMaterial(player: Player?): Material {
        return if (type == Punishment.Type.BLACKLIST) Material.BEDROCK else Material.WOOL
    }

    override fun getDescription(player: Player?): List<String> {
        return ArrayList()
    }

    override fun getDamageValue(player: Player?): Byte {
        // The type's wool data dyes the wool icon and is passed unchanged for the bedrock icon
        // too.
        return type.woolData.toByte()
    }

    override fun clicked(player: Player, slot: Int, clickType: ClickType?) {
        // The current inventory is closed before the type-specific history menu opens.
        player.closeInventory()
        HistoryMenu(type, punishments, mojangProfile).openMenu(player)
    }

}
