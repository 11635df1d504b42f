/*
 * Shows a list of sessions as a paginated menu with one SessionButton per session, newest login
 * first, and the given display name in the title.
 */
package cc.fenlador.venom.api.menu

import cc.fenlador.proton.menu.Button
import cc.fenlador.proton.menu.pagination.PaginatedMenu
import cc.fenlador.venom.api.menu.button.SessionButton
import cc.fenlador.venom.session.data.Session
import org.bukkit.entity.Player
import java.util.UUID

class SessionMenu(private val id: UUID, private val displayName: String, private val sessions: MutableCollection<Session>) : PaginatedMenu() {

    override fun getPrePaginatedTitle(player: Player): String {
        return "Sessions - $displayName"
    }

    override fun getAllPagesButtons(player: Player): Map<Int, Button> {
        // The list is sorted before indexing, so logins 100, 300 and 200 become slots 0, 1 and 2
        // holding 300, 200 and 100.
        return sessions.sortedByDescending { it.login }.withIndex().associate { it.index to SessionButton(it.value) }.toMutableMap()
    }

}
