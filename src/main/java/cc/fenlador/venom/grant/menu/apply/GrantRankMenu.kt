/*
 * Lists the grantable ranks as GrantRankButtons for the target profile; PaginatedMenu splits the
 * buttons into pages.
 */
package cc.fenlador.venom.grant.menu.apply

import cc.fenlador.proton.menu.Button
import cc.fenlador.proton.menu.pagination.PaginatedMenu
import cc.fenlador.venom.grant.menu.apply.element.GrantRankButton
import cc.fenlador.venom.profile.mojang.MojangProfile
import cc.fenlador.venom.rank.data.Rank
import org.bukkit.entity.Player

/**
 * The ranks the viewer may grant, highest priority first; picking one starts the reason prompt.
 */
class GrantRankMenu(private val ranks: Collection<Rank>, private val mojangProfile: MojangProfile) : PaginatedMenu() {

    override fun getPrePaginatedTitle(player: Player?): String {
        return "Grant - ${mojangProfile.name}"
    }

    override fun getAllPagesButtons(player: Player?): MutableMap<Int, Button> {
        val toReturn = HashMap<Int, Button>()
        // Keys follow the sorted order: with priorities 10, 50 and 30, the ranks land at 0 (50), 1
        // (30) and 2 (10). Ranks of equal priority keep the collection's order, since the sort is
        // stable.
        ranks.sortedByDescending { it.priority }.forEach {
            toReturn[toReturn.size] = GrantRankButton(it, mojangProfile)
        }
        return toReturn
    }

}
