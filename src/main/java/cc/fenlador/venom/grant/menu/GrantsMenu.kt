/*
 * Builds one GrantElement button per grant, keyed 0, 1, 2 in order of creation time, newest first.
 * Splitting the buttons into pages is left to PaginatedMenu.
 */
package cc.fenlador.venom.grant.menu

import cc.fenlador.proton.menu.Button
import cc.fenlador.proton.menu.pagination.PaginatedMenu
import cc.fenlador.venom.grant.data.Grant
import cc.fenlador.venom.grant.menu.element.GrantElement
import org.bukkit.entity.Player

/**
 * A list of grants, newest first: a player's grants, or those a staff member issued.
 */
class GrantsMenu(private val title: String, private val grants: Collection<Grant>) : PaginatedMenu() {

    override fun getPrePaginatedTitle(player: Player?): String {
        return title
    }

    override fun getAllPagesButtons(player: Player?): MutableMap<Int, Button> {
        val toReturn = HashMap<Int, Button>()
        // Each key is the map's size before the insert, so three grants get keys 0, 1 and 2 with
        // no gaps.
        grants.sortedByDescending { it.createdAt }.forEach {
            toReturn[toReturn.size] = GrantElement(it)
        }
        return toReturn
    }

}
