/*
 * Defines the blacklist and unblacklist commands, which follow the same pattern as the ban
 * commands. The target is found by a Mojang name query, the sender becomes its own UUID or the
 * console UUID, and the -p flag is passed negated to the punishment handler. A blacklist takes no
 * duration. It also carries the target's stored identifiers, when a stored profile exists, so that
 * they are recorded along with the account id.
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

object BlacklistCommand
{

    @Command(names = ["blacklist"], permission = "punishment.execute.blacklist", description = "Blacklist a user the network!", async = true, hidden = true)
    @JvmStatic
    fun blacklist(sender: CommandSender, @Flag(value = "p", description = "Broadcast to whole network!", defaultValue = false) broadcast: Boolean, @Parameter(name = "player") source: String, @Parameter(name = "reason", wildcard = true) reason: String)
    {
        // A null lookup means the name is unknown to Mojang; the sender is told and nothing is
        // recorded.
        val profile = ProfileUtil.getMojangProfileQuery(source)
        if (profile == null)
        {
            sender.sendMessage("${ChatColor.RED}Unable to find $source in mojang database.")
            return
        }

        val senderUuid = if (sender is Player) sender.uniqueId else ProfileHandler.CONSOLE_UUID
        // The !! relies on findById returning a stored profile whenever doesProfileExist is true.
        // An account that was never stored gets an empty identifier list instead.
        Venom.instance.api.punishmentHandler.punish(
            Punishment.Type.BLACKLIST, profile.id, if (profile.doesProfileExist) Venom.instance.api.profileHandler.repository.findById(profile.id)!!.identifiers else arrayListOf(), senderUuid, reason, Venom.instance.serverHandler.server.id, !broadcast, profile.displayName, PlayerUtil.getDisplayName(senderUuid, Venom.instance.serverHandler.server)
        )
    }

    @Command(names = ["unblacklist"], permission = "punishment.pardon.blacklist", description = "Remove a user from the blacklist.", async = true, hidden = true)
    @JvmStatic
    fun pardon(sender: CommandSender, @Flag(value = "p", description = "Broadcast to whole network!", defaultValue = false) broadcast: Boolean, @Parameter(name = "player") source: String, @Parameter(name = "reason") reason: String)
    {
        val profile = ProfileUtil.getMojangProfileQuery(source)
        if (profile == null)
        {
            sender.sendMessage("${ChatColor.RED}Unable to find $source in mojang database.")
            return
        }

        // Only BLACKLIST records of this victim are considered, and the single most recent one is
        // picked. If there is none, the sender is told and no pardon runs.
        val punishment = Venom.instance.api.punishmentHandler.repository.findMostRecentPunishment(Venom.instance.api.punishmentHandler.repository.findByVictim(profile.id, Punishment.Type.BLACKLIST))
        if (punishment == null)
        {
            sender.sendMessage("${ChatColor.RED}${profile.displayName} ${ChatColor.RED}does not have any active blacklists.")
            return
        }

        val senderUuid = if (sender is Player) sender.uniqueId else ProfileHandler.CONSOLE_UUID
        // The issuer's display name is resolved against the current server, the same way as when
        // the blacklist was issued.
        Venom.instance.api.punishmentHandler.pardon(punishment, senderUuid, reason, !broadcast, profile.displayName, PlayerUtil.getDisplayName(senderUuid, Venom.instance.serverHandler.server))
    }

}
