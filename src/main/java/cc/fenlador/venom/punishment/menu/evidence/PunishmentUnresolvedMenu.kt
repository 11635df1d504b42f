/*
 * Lists, page by page, only those of the given punishments whose evidence is required, each shown
 * as a staff-history button for the given Mojang profile.
 */
package cc.fenlador.venom.punishment.menu.evidence

import cc.fenlador.proton.menu.Button
import cc.fenlador.proton.menu.pagination.PaginatedMenu
import cc.fenlador.venom.profile.mojang.MojangProfile
import cc.fenlador.venom.punishment.data.Punishment
import cc.fenlador.venom.punishment.menu.staffhistory.element.StaffHistoryButton

import org.bukkit.entity.Player

class PunishmentUnresolvedMenu(private val punishments: Set<Punishment>, private val mojangProfile: MojangProfile) : PaginatedMenu() {

    override fun getPrePaginatedTitle(player: Player?): String {
        return "Unresolved Punishments"
    }

    override fun getAllPagesButtons(player: Player?): MutableMap<Int, Button> {
        val toReturn = HashMap<Int, Button>()
        // Punishments that don't need evidence are dropped before numbering, so the keys stay
        // consecutive from 0, and this menu is handed to each button.
        punishments.filter { it.isEvidenceRequired() }.forEach {
            toReturn[toReturn.size] = StaffHistoryButton(it, mojangProfile, this)
        }
        return toReturn
    }

}
