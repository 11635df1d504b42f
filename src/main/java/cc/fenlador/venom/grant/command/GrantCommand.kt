/*
 * Opens the grant flow for a named player. The name is resolved to a profile. The cached ranks are
 * narrowed to those the executing player may grant. What remains goes to GrantRankMenu, whose
 * buttons lead on to the reason prompt and then the scope menu.
 */
package cc.fenlador.venom.grant.command

import cc.fenlador.proton.command.Command
import cc.fenlador.proton.command.param.Parameter
import cc.fenlador.venom.Venom
import cc.fenlador.venom.grant.menu.apply.GrantRankMenu
import cc.fenlador.venom.profile.util.ProfileUtil
import kotlin.jvm.JvmStatic
import org.bukkit.ChatColor
import org.bukkit.entity.Player

object GrantCommand {

    @JvmStatic
    @Command(names = ["grant"], permission = "grant.execute", description = "Grant a rank to a user!", async = true, hidden = true)
    fun execute(player: Player, @Parameter(name = "player") source: String) {
        // A null profile means the name could not be resolved, so the command stops with a
        // message.
        val profile = ProfileUtil.getMojangProfileQuery(source)
        if (profile == null) {
            player.sendMessage("${ChatColor.RED}Unable to find $source in mojang database.")
            return
        }

        // Operators may grant every rank; anyone else only the ranks whose grant.rank.<id> they hold.
        val ranks = Venom.instance.api.rankHandler.cache.values.filter {
            player.isOp || player.hasPermission("grant.rank.${it.id}")
        }

        // With no grantable rank the menu would open empty, so the player is told instead.
        if (ranks.isEmpty()) {
            player.sendMessage("${ChatColor.RED}You are not allowed to grant any rank.")
            return
        }

        GrantRankMenu(ranks, profile).openMenu(player)
    }

}
