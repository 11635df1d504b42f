/*
 * Resolves a command argument through the rank handler's findById, and on no match messages the
 * sender with the typed name and returns null.
 */
package cc.fenlador.venom.rank.provider

import cc.fenlador.proton.command.param.ParameterType
import cc.fenlador.venom.Venom
import cc.fenlador.venom.rank.data.Rank
import org.bukkit.ChatColor
import org.bukkit.command.CommandSender

/**
 * Finds a cached rank by its id, in any case.
 */
class RankParameterProvider : ParameterType<Rank> {

    override fun transform(sender: CommandSender, source: String): Rank? {
        return Venom.instance.api.rankHandler.findById(source)
            ?: run {
                // The sender is told here, because the null result carries no reason.
                sender.sendMessage("${ChatColor.RED}No rank with the name \"$source\" exists.")
                null
            }
    }

}
