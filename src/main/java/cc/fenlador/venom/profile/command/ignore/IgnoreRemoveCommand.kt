/*
 * Removes a target UUID from the caller's ignore set and saves the profile, working as the reverse
 * of the ignore command. A missing profile or a target not in the set ends the command with a red
 * reply and no change.
 */
package cc.fenlador.venom.profile.command.ignore

import cc.fenlador.proton.command.Command
import cc.fenlador.proton.command.param.Parameter
import cc.fenlador.venom.Venom
import org.bukkit.ChatColor
import org.bukkit.entity.Player
import java.util.UUID

object IgnoreRemoveCommand {

    @Command(names = ["ignore remove", "unignore", "un-ignore"], permission = "", async = true)
    @JvmStatic
    fun execute(player: Player, @Parameter(name = "player") uuid: UUID) {
        val profile = Venom.instance.api.profileHandler.findById(player.uniqueId)
            ?: return player.sendMessage("${ChatColor.RED}There was an issue un-ignoring this player..")

        // Resolved before the membership check, so both the not-ignored reply and the result
        // replies can name the target.
        val name = Venom.instance.api.grantHandler.findDisplayName(uuid, Venom.instance.serverHandler.server)

        // Membership is tested first, so a missing entry gets its own reply instead of a remove
        // that does nothing.
        if (!profile.ignore.contains(uuid)) {
            return player.sendMessage("${ChatColor.RED}You aren't ignoring $name${ChatColor.RED}.")
        }

        profile.ignore.remove(uuid)

        // The green confirmation is sent only when update returns true.
        if (!Venom.instance.api.profileHandler.repository.update(profile)) {
            player.sendMessage("${ChatColor.RED}There was an issue un-ignoring this $name..")
        } else {
            player.sendMessage("${ChatColor.GREEN}You are no longer ignoring $name${ChatColor.GREEN}.")
        }
    }

}
