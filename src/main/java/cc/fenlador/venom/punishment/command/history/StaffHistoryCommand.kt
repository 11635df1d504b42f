/*
 * Resolves a name to a Mojang profile and lists the punishments that profile issued or pardoned,
 * so it reviews staff actions rather than what was done to the player. No match or no results each
 * end with a red message. Otherwise a StaffPunishmentMenu opens for the caller.
 */
package cc.fenlador.venom.punishment.command.history

import cc.fenlador.proton.command.Command
import cc.fenlador.proton.command.param.Parameter
import cc.fenlador.venom.Venom
import cc.fenlador.venom.profile.util.ProfileUtil
import cc.fenlador.venom.punishment.menu.staffhistory.StaffPunishmentMenu
import kotlin.jvm.JvmStatic
import org.bukkit.ChatColor
import org.bukkit.entity.Player

object StaffHistoryCommand {

    @Command(names = ["staffhistory"], permission = "command.history.staff", hidden = true, async = true,
        description = "View a staff member's punish history!")
    @JvmStatic
    fun execute(player: Player, @Parameter(name = "player") source: String) {
        val profile = ProfileUtil.getMojangProfileQuery(source)
        if (profile == null) {
            player.sendMessage("${ChatColor.RED}Unable to find $source in mojang database.")
            return
        }

        // Matches the profile id as either sender or pardoner, with no type filter, unlike the
        // victim lookup in HistoryCommand.
        val punishments = Venom.instance.api.punishmentHandler.repository.findBySenderOrPardoner(profile.id)
        if (punishments.isEmpty()) {
            player.sendMessage("${profile.displayName} ${ChatColor.RED}has no punishments!")
            return
        }

        StaffPunishmentMenu(profile, punishments).openMenu(player)
    }

}
