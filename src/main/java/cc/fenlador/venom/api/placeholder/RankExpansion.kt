package cc.fenlador.venom.api.placeholder

import cc.fenlador.venom.Venom
import cc.fenlador.venom.rank.data.Rank
import me.clip.placeholderapi.expansion.PlaceholderExpansion
import org.bukkit.entity.Player

object RankExpansion : PlaceholderExpansion() {

    override fun persist(): Boolean {
        return true
    }

    override fun getIdentifier(): String {
        return "venom"
    }

    override fun getAuthor(): String {
        return Venom.instance.description.authors[0]
    }

    override fun getVersion(): String {
        return Venom.instance.description.version
    }

    /**
     * The parameter is "rank_<source>_<field>", e.g. "rank_best_color" gives the color of the
     * player's best rank. A null return means the parameter is not recognised. No player gives an
     * empty string. PlaceholderAPI ends the identifier at the first "_", so "servers_…" comes here
     * too and is handed to ServerExpansion.
     */
    override fun onPlaceholderRequest(player: Player?, parameter: String): String? {
        if (parameter.startsWith("servers_", true)) {
            return ServerExpansion.onPlaceholderRequest(player, parameter.substring("servers_".length))
        }
        if (!parameter.startsWith("rank_", true)) {
            return null
        }

        if (player == null) {
            return ""
        }

        val split = parameter.substring("rank_".length).split("_")
        // At least a source and a field are needed. Segments after the second are ignored.
        if (split.isEmpty() || split.size < 2) {
            return null
        }

        val rank: Rank? = when {
            split[0].equals("best", true) -> Venom.instance.api.grantHandler.findBestRank(player.uniqueId)
            split[0].equals("scoped", true) -> Venom.instance.api.grantHandler.findScopedRank(player.uniqueId)
            split[0].equals("global", true) -> Venom.instance.api.grantHandler.findGlobalRank(player.uniqueId)
            else -> null
        }

        // An unknown source, or a player with no such rank, falls through to null.
        if (rank != null) {
            when {
                split[1].equals("name", true) -> return rank.id
                split[1].equals("color", true) -> return rank.color
                split[1].equals("displayName", true) -> return rank.displayName
                // "priority" and "weight" both return the same number.
                split[1].equals("priority", true) || split[1].equals("weight", true) -> return rank.priority.toString()
            }
        }

        return null
    }
}
