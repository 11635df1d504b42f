/*
 * A paginated list of one category of a staff member's punishments. Each entry is a
 * StaffHistoryButton that is handed this menu, and Back opens a fresh StaffPunishmentMenu built
 * from the full set. The two public constructors differ only in how they build the title.
 */
package cc.fenlador.venom.punishment.menu.staffhistory

import cc.fenlador.proton.menu.Button
import cc.fenlador.proton.menu.buttons.BackButton
import cc.fenlador.proton.menu.pagination.PaginatedMenu
import cc.fenlador.venom.profile.mojang.MojangProfile
import cc.fenlador.venom.punishment.data.Punishment
import cc.fenlador.venom.punishment.menu.staffhistory.element.StaffHistoryButton

import org.apache.commons.lang3.StringUtils
import org.bukkit.entity.Player

/**
 * Lists the [filteredPunishments] of one category, newest first. [punishments] is the staff
 * member's whole set, kept so Back can rebuild the overview.
 */
class StaffHistoryMenu private constructor(
        private val title: String,
        private val punishments: MutableSet<Punishment>,
        private val filteredPunishments: MutableSet<Punishment>,
        private val mojangProfile: MojangProfile) : PaginatedMenu() {

    // Titles match the buttons: BAN gives "Bans", UNBAN gives "Unbans".
    constructor(type: Punishment.Type, punishments: MutableSet<Punishment>, filteredPunishments: MutableSet<Punishment>, mojangProfile: MojangProfile) :
            this("${StringUtils.capitalize(type.name.lowercase().replace("_", " "))}s", punishments, filteredPunishments, mojangProfile)

    /**
     * Underscores are dropped here, not turned into spaces as in the type constructor, so
     * UNBLACKLIST gives "Unblacklists".
     */
    constructor(type: StaffPunishmentMenu.RemoveType, punishments: MutableSet<Punishment>, filteredPunishments: MutableSet<Punishment>, mojangProfile: MojangProfile) :
            this("${StringUtils.capitalize(type.name.lowercase().replace("_", ""))}s", punishments, filteredPunishments, mojangProfile)

    override fun getPrePaginatedTitle(player: Player?): String {
        return title
    }

    override fun getAllPagesButtons(player: Player?): MutableMap<Int, Button> {
        val toReturn = HashMap<Int, Button>()
        // Keys are consecutive indexes from 0 in newest-first order; for example, three
        // punishments give keys 0, 1 and 2.
        filteredPunishments.sortedByDescending { it.created }.forEach {
            toReturn[toReturn.size] = StaffHistoryButton(it, mojangProfile, this)
        }
        return toReturn
    }

    override fun getGlobalButtons(player: Player?): MutableMap<Int, Button> {
        val toReturn = HashMap<Int, Button>()
        // Back is built from the unfiltered set, so the overview again covers every category.
        toReturn[4] = BackButton(StaffPunishmentMenu(mojangProfile, punishments))
        return toReturn
    }

}
