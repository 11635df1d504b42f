/*
 * Shows a punishment's evidence entries as paged buttons, one per entry, with a back button to the
 * menu it was opened from in the fixed bar. When the viewer is the punishment's sender, an
 * add-evidence button sits beside the back button and hands the same previous menu on to the
 * evidence prompt.
 */
package cc.fenlador.venom.punishment.menu.evidence

import cc.fenlador.proton.menu.Button
import cc.fenlador.proton.menu.Menu
import cc.fenlador.proton.menu.buttons.BackButton
import cc.fenlador.proton.menu.pagination.PaginatedMenu
import cc.fenlador.venom.punishment.data.Punishment
import cc.fenlador.venom.punishment.menu.evidence.element.PunishmentEvidenceButton
import cc.fenlador.venom.punishment.menu.evidence.element.PunishmentEvidenceProvideButton

import org.bukkit.entity.Player

class PunishmentEvidenceMenu(private val punishment: Punishment, private val previous: Menu) : PaginatedMenu() {

    override fun getPrePaginatedTitle(player: Player?): String {
        return "Evidence"
    }

    override fun getAllPagesButtons(player: Player?): MutableMap<Int, Button> {
        val toReturn = HashMap<Int, Button>()
        punishment.evidence.forEach {
            // Using the current map size as the key numbers the entries 0, 1, 2 and so on, in the
            // order the evidence collection yields them; three entries fill keys 0 to 2.
            toReturn[toReturn.size] = PunishmentEvidenceButton(it)
        }
        return toReturn
    }

    override fun getGlobalButtons(player: Player): MutableMap<Int, Button> {
        val toReturn = HashMap<Int, Button>()

        // Only the punishment's sender may add evidence
        if (punishment.sender != player.uniqueId) {
            // A lone back button takes slot 4, and the sender's two buttons sit on either side of
            // it at 3 and 5.
            toReturn[4] = BackButton(previous)
        } else {
            toReturn[3] = PunishmentEvidenceProvideButton(punishment, previous)
            toReturn[5] = BackButton(previous)
        }

        return toReturn
    }
}
