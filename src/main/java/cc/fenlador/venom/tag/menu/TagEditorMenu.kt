/*
 * A paginated editor menu lists every cached tag as a TagButton, ordered from highest to lowest
 * priority, with a TagCreateButton fixed at slot 4 among the global buttons.
 */
package cc.fenlador.venom.tag.menu

import cc.fenlador.proton.menu.Button
import cc.fenlador.proton.menu.pagination.PaginatedMenu
import cc.fenlador.venom.Venom
import cc.fenlador.venom.tag.menu.element.TagButton
import cc.fenlador.venom.tag.menu.element.create.TagCreateButton
import org.bukkit.entity.Player

class TagEditorMenu : PaginatedMenu() {

    override fun getPrePaginatedTitle(player: Player?): String {
        return "Tag Editor"
    }

    override fun getAllPagesButtons(player: Player?): Map<Int, Button> {
        val tags = Venom.instance.api.tagHandler.cache.values
        // Indexes are assigned after sorting, so tags with priorities 10, 5 and 1 land in slots 0,
        // 1 and 2.
        return tags.sortedByDescending { it.priority }.withIndex().associate { Pair(it.index, TagButton(it.value)) }.toMutableMap()
    }

    override fun getGlobalButtons(player: Player?): Map<Int, Button> {
        val toReturn = hashMapOf<Int, Button>()
        toReturn[4] = TagCreateButton()
        return toReturn
    }
}
