/*
 * Issues a warning through the same punishment handler the mute command uses, after resolving the
 * player name via a Mojang profile lookup. It replies in red and stops if that lookup finds
 * nothing. The issuer is the sender's UUID, or the console UUID when the sender is not a player.
 */
package cc.fenlador.venom.punishment.command

import cc.fenlador.proton.command.Command
import cc.fenlador.proton.command.flag.Flag
import cc.fenlador.proton.command.param.Parameter
import cc.fenlador.venom.Venom
import cc.fenlador.venom.profile.ProfileHandler
import cc.fenlador.venom.profile.util.ProfileUtil
import cc.fenlador.venom.punishment.data.Punishment
import cc.fenlador.venom.util.PlayerUtil

import kotlin.jvm.JvmStatic

import org.bukkit.ChatColor
import org.bukkit.command.CommandSender
import org.bukkit.entity.Player

object WarnCommand {

    @JvmStatic
    @Command(names = ["warn"], async = true, hidden = true, permission = "punishment.execute.warn", description = "Warn a user!")
    fun warn(
            sender: CommandSender,
            @Flag(defaultValue = false, description = "Broadcast to whole network!", value = "p") broadcast: Boolean,
            @Parameter(name = "player") source: String,
            @Parameter(name = "reason", wildcard = true) reason: String
    ) {
        val profile = ProfileUtil.getMojangProfileQuery(source)

        if (profile == null) {
            sender.sendMessage("${ChatColor.RED}Unable to find $source in mojang database.")
            return
        }

        val senderUuid = if (sender is Player) {
            sender.uniqueId
        } else {
            ProfileHandler.CONSOLE_UUID
        }

        // Warnings carry a fixed duration of 0L instead of a parsed argument. The -p flag is
        // negated just as in the mute command, so leaving it out passes true.
        Venom.instance.api.punishmentHandler.punish(
                Punishment.Type.WARN, profile.id,
                senderUuid, reason, Venom.instance.serverHandler.server.id,
                0L,
                !broadcast,
                profile.displayName,
                PlayerUtil.getDisplayName(senderUuid, Venom.instance.serverHandler.server)
        )
    }

}
