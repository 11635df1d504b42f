/*
 * Handles the mute, tempmute and unmute commands by resolving the named player through a Mojang
 * profile lookup and passing the result to the shared punishment handler. Both methods stop with a
 * red message when the lookup returns null. They credit the action to the sender's UUID, or to the
 * console UUID for non-player senders. Muting records the current server id and the parsed
 * duration, while unmuting first picks the most recent mute stored for the victim and pardons that
 * record.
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

object MuteCommand {

    @JvmStatic
    @Command(
            names = ["mute", "tempmute"],
            async = true,
            hidden = true,
            permission = "punishment.execute.mute",
            description = "Restrict a user from typing in chat!"
    )
    /**
     * mute and tempmute both route to this one method, so the only difference between them is the
     * duration argument, which defaults to the literal "perm" before the framework turns it into a
     * Long.
     */
    fun mute(
            sender: CommandSender,
            @Flag(defaultValue = false, description = "Broadcast to whole network!", value = "p") broadcast: Boolean,
            @Parameter(name = "player") source: String,
            @Parameter(name = "duration", defaultValue = "perm") duration: Long,
            @Parameter(name = "reason", wildcard = true) reason: String
    ) {
        val profile = ProfileUtil.getMojangProfileQuery(source)

        if (profile == null) {
            sender.sendMessage("${ChatColor.RED}Unable to find $source in mojang database.")
            return
        }

        // Console and other non-player senders have no UUID of their own, so the fixed console
        // UUID is recorded as the issuer.
        val senderUuid = if (sender is Player) {
            sender.uniqueId
        } else {
            ProfileHandler.CONSOLE_UUID
        }

        // The -p flag is negated before it is handed over, so with the default false the handler
        // receives true. The issuer's display name is resolved against the current server.
        Venom.instance.api.punishmentHandler.punish(
                Punishment.Type.MUTE,
                profile.id,
                senderUuid,
                reason,
                Venom.instance.serverHandler.server.id,
                duration,
                !broadcast,
                profile.displayName,
                PlayerUtil.getDisplayName(senderUuid, Venom.instance.serverHandler.server)
        )
    }

    @JvmStatic
    @Command(
            names = ["unmute"],
            async = true,
            hidden = true,
            permission = "punishment.pardon.mute",
            description = "Remove restriction of user from typing in chat."
    )
    fun pardon(
            sender: CommandSender,
            @Flag(defaultValue = false, description = "Broadcast to whole network!", value = "p") broadcast: Boolean,
            @Parameter(name = "player") source: String,
            @Parameter(name = "reason") reason: String
    ) {
        val profile = ProfileUtil.getMojangProfileQuery(source)

        if (profile == null) {
            sender.sendMessage("${ChatColor.RED}Unable to find $source in mojang database.")
            return
        }

        // Fetches every mute stored for the victim, then reduces that list to the single most
        // recent record. A null result is reported as having no active mutes.
        val punishment = Venom.instance.api.punishmentHandler.repository.findMostRecentPunishment(
                Venom.instance.api.punishmentHandler.repository.findByVictim(
                        profile.id,
                        Punishment.Type.MUTE
                )
        )

        if (punishment == null) {
            sender.sendMessage("${ChatColor.RED}${profile.displayName} ${ChatColor.RED}does not have any active mutes.")
            return
        }

        val senderUuid = if (sender is Player) {
            sender.uniqueId
        } else {
            ProfileHandler.CONSOLE_UUID
        }

        Venom.instance.api.punishmentHandler.pardon(
                punishment,
                senderUuid,
                reason,
                !broadcast,
                profile.displayName,
                PlayerUtil.getDisplayName(senderUuid, Venom.instance.serverHandler.server)
        )
    }
}
