/*
 * Answers PlaceholderAPI requests of the form "<serverId>_<field>". It finds the server through
 * the network handler and returns its status, its colored status, its online player count or its
 * player cap. RankExpansion also forwards its "servers_" parameters here with that prefix removed.
 */
package cc.fenlador.venom.api.placeholder

import cc.fenlador.venom.Venom
import cc.fenlador.venom.network.data.Server
import me.clip.placeholderapi.expansion.PlaceholderExpansion
import org.bukkit.entity.Player

object ServerExpansion : PlaceholderExpansion() {

    override fun persist(): Boolean {
        return true
    }

    override fun getIdentifier(): String {
        return "venom_servers"
    }

    override fun getAuthor(): String {
        return Venom.instance.description.authors[0]
    }

    override fun getVersion(): String {
        return Venom.instance.description.version
    }

    override fun onPlaceholderRequest(player: Player?, parameter: String): String? {
        if (player == null) {
            return ""
        }

        // "hub_players" splits into ["hub", "players"]. Any parts after the second are ignored,
        // and an id that itself contains "_" is split apart.
        val split = parameter.split("_")
        if (split.isEmpty() || split.size < 2) {
            return null
        }

        val server: Server? = Venom.instance.api.networkHandler.findServerById(split[0])
        if (server != null) {
            when {
                split[1].equals("status", true) -> return server.status.name.toLowerCase()
                split[1].equals("statusColored", true) -> return "${server.status.color}${server.status.name.toLowerCase()}"
                split[1].equals("players", true) -> return "${server.onlinePlayers.size}"
                split[1].equals("maxPlayers", true) -> return "${server.maximumPlayers}"
            }
        }

        // An unknown server and an unknown field both return null, which marks the placeholder as
        // not recognised.
        return null
    }
}
