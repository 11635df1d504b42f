/*
 * Shows the grants a staff member issued. The name is resolved to a profile, and the repository is
 * asked for every grant whose sender is that profile's id. The result is listed in a GrantsMenu,
 * newest first. Removed and expired grants are listed too, since nothing filters them out.
 */
package cc.fenlador.venom.grant.command

import cc.fenlador.proton.command.Command
import cc.fenlador.proton.command.param.Parameter
import cc.fenlador.venom.Venom
import cc.fenlador.venom.grant.menu.GrantsMenu
import cc.fenlador.venom.profile.util.ProfileUtil
import kotlin.jvm.JvmStatic
import org.bukkit.ChatColor
import org.bukkit.entity.Player

object GrantHistoryCommand {

    @JvmStatic
    @Command(names = ["granthistory"], permission = "grant.history", description = "View the grants a staff member issued!", async = true, hidden = true)
    fun execute(player: Player, @Parameter(name = "staff") source: String) {
        val profile = ProfileUtil.getMojangProfileQuery(source)
        if (profile == null) {
            player.sendMessage("${ChatColor.RED}Unable to find $source in mojang database.")
            return
        }

        val grants = Venom.instance.api.grantHandler.repository.findAllBySender(profile.id)
        // No grants means no menu, only a chat message.
        if (grants.isEmpty()) {
            player.sendMessage("${profile.displayName}${ChatColor.RED} has not granted anything.")
            return
        }

        GrantsMenu("Grant History - ${profile.name}", grants).openMenu(player)
    }

}
