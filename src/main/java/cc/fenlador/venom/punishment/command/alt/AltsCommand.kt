/*
 * Lists the accounts the profile repository reports as alts of a stored player, showing each one
 * by its display name on the current server.
 */
package cc.fenlador.venom.punishment.command.alt

import cc.fenlador.proton.command.Command
import cc.fenlador.proton.command.param.Parameter
import cc.fenlador.venom.Venom
import cc.fenlador.venom.profile.util.ProfileUtil
import cc.fenlador.venom.util.PlayerUtil

import kotlin.jvm.JvmStatic

import org.apache.commons.lang3.StringUtils
import org.bukkit.ChatColor
import org.bukkit.entity.Player

object AltsCommand {

    @JvmStatic
    @Command(names = ["alts", "alternates"], async = true, hidden = true, permission = "command.alts")
    fun execute(
            player: Player,
            @Parameter(name = "player") source: String
    ) {
        // This searches stored profiles rather than Mojang, so a name that never joined gives null
        // and a red reply.
        val profile = ProfileUtil.getProfileQuery(source)

        if (profile == null) {
            player.sendMessage("${ChatColor.RED}$source has never joined the server.")
            return
        }

        val displayName = PlayerUtil.getDisplayName(profile.id, profile.name, Venom.instance.serverHandler.server)

        // The alt query can take a while, so the caller is told before it starts, and the command
        // is declared async.
        player.sendMessage("${ChatColor.GREEN}Processing $displayName${ChatColor.GREEN}'s alts this may take a few seconds.")
        val alts = Venom.instance.api.profileHandler.repository.findAlts(profile)

        if (alts.isEmpty()) {
            player.sendMessage("$displayName${ChatColor.RED} does not have any alts.")
            return
        }

        val names = alts.map {
            PlayerUtil.getDisplayName(
                    it.id,
                    it.name,
                    Venom.instance.serverHandler.server
            )
        }

        // Names are joined with a white comma and space, so each separator is white whatever
        // colour the previous display name ended in.
        player.sendMessage(StringUtils.join(names.toTypedArray(), "${ChatColor.WHITE}, "))
    }

}
