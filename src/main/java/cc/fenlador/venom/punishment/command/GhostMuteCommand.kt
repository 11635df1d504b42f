/*
 * Defines the ghost mute and unghost mute commands, built like the ban pair but using the
 * GHOST_MUTE type. The mute command finds the player through Mojang, records the sender as its own
 * UUID or the console UUID, and passes the duration, reason and negated -p flag to the punishment
 * handler. The pardon command finds the most recent GHOST_MUTE record of the target and passes it
 * to the handler's pardon.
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

object GhostMuteCommand
{

    // The ghostmute and ghosttempmute aliases share this method; a temporary mute differs only in
    // its duration, which defaults to the text perm.
    @Command(names = ["ghostmute", "ghosttempmute"], permission = "punishment.execute.ghost_mute", description = "Restrict people from seeing user's message in chat!", async = true, hidden = true)
    @JvmStatic
    fun mute(sender: CommandSender, @Flag(value = "p", description = "Broadcast to whole network!", defaultValue = false) broadcast: Boolean, @Parameter(name = "player") source: String, @Parameter(name = "duration", defaultValue = "perm") duration: Long, @Parameter(name = "reason", wildcard = true) reason: String)
    {
        // The lookup goes by name through Mojang; null ends the command with a red message.
        val profile = ProfileUtil.getMojangProfileQuery(source)
        if (profile == null)
        {
            sender.sendMessage("${ChatColor.RED}Unable to find $source in mojang database.")
            return
        }

        val senderUuid = if (sender is Player) sender.uniqueId else ProfileHandler.CONSOLE_UUID
        // This is the same punish overload as a plain ban, with no identifier list, so the mute is
        // recorded only against the account id.
        Venom.instance.api.punishmentHandler.punish(
            Punishment.Type.GHOST_MUTE, profile.id, senderUuid, reason, Venom.instance.serverHandler.server.id, duration, !broadcast, profile.displayName, PlayerUtil.getDisplayName(senderUuid, Venom.instance.serverHandler.server)
        )
    }

    @Command(names = ["unghostmute"], permission = "punishment.pardon.ghost_mute", description = "Remove restriction of people seeing user's message in chat.", async = true, hidden = true)
    @JvmStatic
    fun pardon(sender: CommandSender, @Flag(value = "p", description = "Broadcast to whole network!", defaultValue = false) broadcast: Boolean, @Parameter(name = "player") source: String, @Parameter(name = "reason") reason: String)
    {
        val profile = ProfileUtil.getMojangProfileQuery(source)
        if (profile == null)
        {
            sender.sendMessage("${ChatColor.RED}Unable to find $source in mojang database.")
            return
        }

        // Other punishment types are ignored here. An empty result gives null, and the "no active
        // ghost mutes" message is sent.
        val punishment = Venom.instance.api.punishmentHandler.repository.findMostRecentPunishment(Venom.instance.api.punishmentHandler.repository.findByVictim(profile.id, Punishment.Type.GHOST_MUTE))
        if (punishment == null)
        {
            sender.sendMessage("${ChatColor.RED}${profile.displayName} ${ChatColor.RED}does not have any active ghost mutes.")
            return
        }

        val senderUuid = if (sender is Player) sender.uniqueId else ProfileHandler.CONSOLE_UUID
        // The display name from the Mojang profile is passed as the victim name, so it matches
        // what the mute command used.
        Venom.instance.api.punishmentHandler.pardon(punishment, senderUuid, reason, !broadcast, profile.displayName, PlayerUtil.getDisplayName(senderUuid, Venom.instance.serverHandler.server))
    }

}
