/*
 * Handles a staff command that takes a player name, resolves it to a Mojang profile, and loads the
 * punishments recorded against that profile across all types. A failed lookup or an empty result
 * ends with a red chat message to the caller. Otherwise the list opens in a PunishmentMenu for the
 * caller.
 */
package cc.fenlador.venom.punishment.command.history

import cc.fenlador.proton.command.Command
import cc.fenlador.proton.command.param.Parameter
import cc.fenlador.venom.Venom
import cc.fenlador.venom.profile.util.ProfileUtil
import cc.fenlador.venom.punishment.data.Punishment
import cc.fenlador.venom.punishment.menu.history.PunishmentMenu
import kotlin.jvm.JvmStatic
import org.bukkit.ChatColor
import org.bukkit.entity.Player

object HistoryCommand {

    @Command(names = ["check", "c", "history"], permission = "command.history", hidden = true, async = true,
        description = "View a user's punishments!")
    @JvmStatic
    fun execute(player: Player, @Parameter(name = "player") source: String) {
        // A null profile means the name could not be resolved, so no repository query runs.
        val profile = ProfileUtil.getMojangProfileQuery(source)
        if (profile == null) {
            player.sendMessage("${ChatColor.RED}Unable to find $source in mojang database.")
            return
        }

        // Passing every Type value means the history is not narrowed by type.
        val punishments = Venom.instance.api.punishmentHandler
            .repository.findByVictim(profile.id, Punishment.Type.values().toMutableList())
        if (punishments.isEmpty()) {
            player.sendMessage("${profile.displayName}${ChatColor.RED} has no punishments.")
            return
        }

        PunishmentMenu(profile, punishments).openMenu(player)
    }

}
