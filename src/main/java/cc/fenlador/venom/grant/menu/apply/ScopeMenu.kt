package cc.fenlador.venom.grant.menu.apply

import cc.fenlador.proton.menu.Button
import cc.fenlador.proton.menu.Menu
import cc.fenlador.venom.Venom
import cc.fenlador.venom.grant.menu.apply.element.ScopeConfirmButton
import cc.fenlador.venom.grant.menu.apply.element.ScopeGlobalButton
import cc.fenlador.venom.grant.menu.apply.element.ScopeServerButton
import cc.fenlador.venom.profile.mojang.MojangProfile
import cc.fenlador.venom.rank.data.Rank
import org.bukkit.entity.Player

/**
 * The last grant step: the servers the grant applies on. No server chosen means global.
 */
class ScopeMenu(val rank: Rank, val reason: String, val duration: Long, val target: MojangProfile) : Menu() {

    /**
     * Ids of the chosen servers.
     */
    val scopes = hashSetOf<String>()

    override fun getTitle(player: Player): String {
        return "Scopes - ${target.name}"
    }

    override fun size(player: Player): Int {
        // The server rows, then one row for the global and confirm buttons.
        return (Math.min(findServers().size, 45) + 8) / 9 * 9 + 9
    }

    override fun getButtons(player: Player): MutableMap<Int, Button> {
        val toReturn = HashMap<Int, Button>()
        val servers = findServers().take(45)

        servers.forEach {
            toReturn[toReturn.size] = ScopeServerButton(this, it)
        }

        val bottom = size(player) - 9
        toReturn[bottom + 3] = ScopeGlobalButton(this)
        toReturn[bottom + 5] = ScopeConfirmButton(this)
        return toReturn
    }

    /**
     * The ids of the servers the network knows, this one included, sorted by name.
     */
    private fun findServers(): List<String> {
        val ids = Venom.instance.api.networkHandler.servers.values.map { it.id } + Venom.instance.serverHandler.server.id
        return ids.distinctBy { it.lowercase() }.sortedBy { it.lowercase() }
    }

}
