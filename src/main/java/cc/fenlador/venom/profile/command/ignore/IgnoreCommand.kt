/*
 * Adds a target UUID to the caller's ignore set and saves the profile. The checks run in order:
 * self-target, missing profile, then already ignored. Each failed check ends the command with a
 * red reply before the set changes.
 */
package cc.fenlador.venom.profile.command.ignore

import cc.fenlador.proton.command.Command
import cc.fenlador.proton.command.param.Parameter
import cc.fenlador.venom.Venom
import org.bukkit.ChatColor
import org.bukkit.entity.Player
import java.util.UUID

object IgnoreCommand {

    @Command(names = ["ignore"], permission = "", async = true)
    @JvmStatic
    fun execute(player: Player, @Parameter(name = "player") uuid: UUID) {
        if (player.uniqueId == uuid) {
            return player.sendMessage("${ChatColor.RED}You cannot ignore yourself.")
        }

        val profile = Venom.instance.api.profileHandler.findById(player.uniqueId)
            ?: return player.sendMessage("${ChatColor.RED}There was an issue ignoring this player..")

        // The name is resolved before the duplicate check, so both the duplicate reply and the
        // result replies can show it.
        val name = Venom.instance.api.grantHandler.findDisplayName(uuid, Venom.instance.serverHandler.server)

        if (profile.ignore.contains(uuid)) {
            return player.sendMessage("${ChatColor.RED}You are already ignoring $name${ChatColor.RED}.")
        }

        // The ignore set is changed only on the loaded profile, and update below decides which
        // reply is sent.
        profile.ignore.add(uuid)

        if (!Venom.instance.api.profileHandler.repository.update(profile)) {
            player.sendMessage("${ChatColor.RED}There was an issue ignoring this $name..")
        } else {
            player.sendMessage("${ChatColor.GOLD}You are now ignoring $name${ChatColor.GOLD}.")
        }
    }

}
