/*
 * Defines the kick command. It records a KICK punishment for a player through the shared
 * punishment handler, with a fixed zero duration and the same sender and -p flag handling as the
 * other punishment commands.
 */
package cc.fenlador.venom.punishment.command

import cc.fenlador.proton.command.Command
import cc.fenlador.proton.command.flag.Flag
import cc.fenlador.proton.command.param.Parameter
import cc.fenlador.venom.Venom
import cc.fenlador.venom.profile.ProfileHandler
import cc.fenlador.venom.punishment.data.Punishment
import cc.fenlador.venom.util.PlayerUtil

import kotlin.jvm.JvmStatic

import org.bukkit.command.CommandSender
import org.bukkit.entity.Player

object KickCommand
{

    // The target arrives as a Player object rather than a name, so no Mojang lookup and no
    // not-found message happen here.
    @Command(names = ["kick"], permission = "punishment.execute.kick", description = "Kick a user from current server.", async = true, hidden = true)
    @JvmStatic
    fun kick(sender: CommandSender, @Flag(value = "p", description = "Broadcast to whole network!", defaultValue = false) broadcast: Boolean, @Parameter(name = "player") player: Player, @Parameter(name = "reason", wildcard = true) reason: String)
    {
        val senderUuid = if (sender is Player) sender.uniqueId else ProfileHandler.CONSOLE_UUID
        // The duration is always 0L. The victim's display name uses the PlayerUtil overload that
        // also takes the player's current name.
        Venom.instance.api.punishmentHandler.punish(
            Punishment.Type.KICK,
            player.uniqueId,
            senderUuid,
            reason,
            Venom.instance.serverHandler.server.id,
            0L,
            !broadcast,
            PlayerUtil.getDisplayName(player.uniqueId, player.name, Venom.instance.serverHandler.server),
            PlayerUtil.getDisplayName(senderUuid, Venom.instance.serverHandler.server)
        )
    }

}
