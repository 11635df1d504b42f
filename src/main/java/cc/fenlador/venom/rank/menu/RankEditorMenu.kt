/*
 * Paginated editor listing every cached rank as a RankButton, highest priority first, with a
 * create button placed among the global buttons.
 */
package cc.fenlador.venom.rank.menu

import cc.fenlador.proton.menu.Button
import cc.fenlador.proton.menu.pagination.PaginatedMenu
import cc.fenlador.venom.Venom
import cc.fenlador.venom.rank.menu.element.RankButton
import cc.fenlador.venom.rank.menu.element.create.RankCreateButton
import org.bukkit.entity.Player

class RankEditorMenu() : PaginatedMenu() {

    override fun getMaxItemsPerPage(player: Player): Int {
        return 27
    }

    override fun getPrePaginatedTitle(player: Player?): String {
        return "Rank Editor"
    }

    override fun getAllPagesButtons(player: Player?): Map<Int, Button> {
        return Venom.instance.api.rankHandler.cache.values
            .sortedByDescending { it.priority }
            .mapIndexed { index, rank ->
                index to RankButton(rank)
            }
            .toMap()
            .toMutableMap()
    }

    override fun getGlobalButtons(player: Player?): Map<Int, Button> {
        val toReturn: MutableMap<Int, Button> = hashMapOf()
        // Slot 4 is a global button, so it is shown apart from the paginated rank buttons.
        toReturn[4] = RankCreateButton()
        return toReturn
    }

}
