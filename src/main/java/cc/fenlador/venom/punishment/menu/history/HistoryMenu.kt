/*
 * Pages through one punishment type's entries for a profile, newest first. A back button rebuilds
 * the overview menu from the same profile and punishments.
 */
package cc.fenlador.venom.punishment.menu.history

import cc.fenlador.proton.menu.Button
import cc.fenlador.proton.menu.buttons.BackButton
import cc.fenlador.proton.menu.pagination.PaginatedMenu
import cc.fenlador.venom.profile.mojang.MojangProfile
import cc.fenlador.venom.punishment.data.Punishment
import cc.fenlador.venom.punishment.menu.history.element.HistoryElement

import org.apache.commons.lang3.StringUtils
import org.bukkit.entity.Player

class HistoryMenu(private val type: Punishment.Type, private val punishments: Set<Punishment>, private val mojangProfile: MojangProfile) : PaginatedMenu() {

    override fun getPrePaginatedTitle(player: Player?): String {
        // Builds the title from the enum name. For example, GHOST_MUTE becomes ghost mute, then
        // Ghost mute, then Ghost mutes, since capitalize only raises the first letter.
        return "${ StringUtils.capitalize(type.name.toLowerCase().replace("_", " ")) }s"
    }

    override fun getAllPagesButtons(player: Player?): MutableMap<Int, Button> {
        val toReturn = HashMap<Int, Button>()
        // The mute view also includes ghost mutes. Sorting by created and then reversing puts the
        // newest punishment at key 0.
        punishments.filter { if (type == Punishment.Type.MUTE) it.type == Punishment.Type.MUTE || it.type == Punishment.Type.GHOST_MUTE else it.type == type }.sortedBy { it.created }.reversed().forEach {
            toReturn[toReturn.size] = HistoryElement(it, mojangProfile, this)
        }
        return toReturn
    }

    override fun getGlobalButtons(player: Player?): MutableMap<Int, Button> {
        val toReturn = HashMap<Int, Button>()
        // A new PunishmentMenu is built here rather than kept, so back returns to the type
        // overview for this profile.
        toReturn[4] = BackButton(PunishmentMenu(mojangProfile, punishments))
        return toReturn
    }
}
