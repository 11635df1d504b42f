/*
 * Defines the ban, IP ban and unban commands. Each command finds the target profile first, replies
 * in red and stops if none is found, then works out who issued it and hands the real work to the
 * punishment handler reached through Venom.instance.api. The sender is recorded by its own UUID
 * when it is a player, and by ProfileHandler.CONSOLE_UUID otherwise. The -p flag is always passed
 * negated, so the handler gets true when the flag is absent. Durations, reasons and display names
 * are passed along unchanged; this code never reads them.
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

object BanCommand
{

    // The ban and tempban aliases run this same method, so a temporary ban differs only in the
    // duration it is given. When the duration is left out, its default is the text perm.
    @Command(names = ["ban", "tempban"], permission = "punishment.execute.ban", description = "Restrict a user from joining the network!", async = true, hidden = true)
    @JvmStatic
    fun ban(sender: CommandSender, @Flag(value = "p", description = "Broadcast to whole network!", defaultValue = false) broadcast: Boolean, @Parameter(name = "player") source: String, @Parameter(name = "duration", defaultValue = "perm") duration: Long, @Parameter(name = "reason", wildcard = true) reason: String)
    {
        // The name is looked up through the Mojang profile query; a null result means no such
        // account, and the command ends with a message.
        val profile = ProfileUtil.getMojangProfileQuery(source)
        if (profile == null)
        {
            sender.sendMessage("${ChatColor.RED}Unable to find $source in mojang database.")
            return
        }

        val senderUuid = if (sender is Player) sender.uniqueId else ProfileHandler.CONSOLE_UUID
        // The victim's display name comes from the Mojang profile, while the issuer's comes from
        // PlayerUtil against the current server.
        Venom.instance.api.punishmentHandler.punish(
            Punishment.Type.BAN, profile.id, senderUuid, reason, Venom.instance.serverHandler.server.id, duration, !broadcast, profile.displayName, PlayerUtil.getDisplayName(senderUuid, Venom.instance.serverHandler.server)
        )
    }

    @Command(names = ["banip", "ipban", "ban-ip", "ip-ban"], permission = "punishment.execute.ipban", description = "Restrict user's on address from joining the network!", async = true, hidden = true)
    @JvmStatic
    fun banIP(sender: CommandSender, @Flag(value = "p", description = "Broadcast to whole network!", defaultValue = false) broadcast: Boolean, @Parameter(name = "player|ip") argument: String, @Parameter(name = "duration", defaultValue = "perm") duration: Long, @Parameter(name = "reason", wildcard = true) reason: String)
    {
        // Only an argument containing a dot is tried as an address in the profile repository. A
        // plain name such as "Steve" has no dot, so it goes straight to the name query below.
        var profile = if (argument.contains(".")) Venom.instance.api.profileHandler.repository.findByAddress(argument) else null
        if (profile == null)
        {
            // This also runs when a dotted argument matched no stored address, so the same text
            // gets a second chance as a name.
            profile = ProfileUtil.getProfileQuery(argument)
        }
        if (profile == null)
        {
            sender.sendMessage("${ChatColor.RED}$argument has never joined the server.")
            return
        }

        val senderUuid = if (sender is Player) sender.uniqueId else ProfileHandler.CONSOLE_UUID
        val identifiers = arrayListOf<String>()
        // The match ignores case. If the argument equals one of the profile's identifiers, only
        // that one is banned; if a name was given instead, nothing matches and every identifier on
        // the profile is banned.
        val identifier = profile.identifiers.firstOrNull { it.equals(argument, true) }
        if (identifier != null)
        {
            identifiers.add(identifier)
        } else
        {
            identifiers.addAll(profile.identifiers)
        }
        // This punish overload takes the identifier list right after the victim id. The victim's
        // display name is looked up by profile id, not taken from the typed argument.
        Venom.instance.api.punishmentHandler.punish(
            Punishment.Type.BAN, profile.id, identifiers, senderUuid, reason, Venom.instance.serverHandler.server.id, duration, !broadcast, PlayerUtil.getDisplayName(profile.id, Venom.instance.serverHandler.server), PlayerUtil.getDisplayName(senderUuid, Venom.instance.serverHandler.server)
        )
    }

    @Command(names = ["unban", "pardon"], permission = "punishment.pardon.ban", description = "Remove restriction of user joining the network.", async = true, hidden = true)
    @JvmStatic
    fun pardon(sender: CommandSender, @Flag(value = "p", description = "Broadcast to whole network!", defaultValue = false) broadcast: Boolean, @Parameter(name = "player") source: String, @Parameter(name = "reason") reason: String)
    {
        val profile = ProfileUtil.getMojangProfileQuery(source)
        if (profile == null)
        {
            sender.sendMessage("${ChatColor.RED}Unable to find $source in mojang database.")
            return
        }

        // findByVictim collects the target's BAN records and findMostRecentPunishment picks one of
        // them; null is reported as having no active bans.
        val punishment = Venom.instance.api.punishmentHandler.repository.findMostRecentPunishment(Venom.instance.api.punishmentHandler.repository.findByVictim(profile.id, Punishment.Type.BAN))
        if (punishment == null)
        {
            sender.sendMessage("${ChatColor.RED}${profile.displayName} ${ChatColor.RED}does not have any active bans.")
            return
        }

        val senderUuid = if (sender is Player) sender.uniqueId else ProfileHandler.CONSOLE_UUID
        // The chosen record itself is passed to pardon, so only that single ban is lifted.
        Venom.instance.api.punishmentHandler.pardon(punishment, senderUuid, reason, !broadcast, profile.displayName, PlayerUtil.getDisplayName(senderUuid, Venom.instance.serverHandler.server))
    }

}
