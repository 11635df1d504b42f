/*
 * Flips the sender's receiveMessagingSounds flag, saves the profile through the repository and
 * reports the new state. The message and reply commands read this flag before playing a hit sound
 * to the recipient.
 */
package cc.fenlador.venom.profile.command

import cc.fenlador.proton.command.Command
import cc.fenlador.venom.VenomAPI
import org.bukkit.ChatColor
import org.bukkit.entity.Player

object SoundsCommand {

    @JvmStatic
    @Command(names = ["sounds"], async = true, permission = "")
    fun execute(player: Player) {
        val profile = VenomAPI.instance.profileHandler.findById(player.uniqueId)
        if (profile == null) {
            player.sendMessage("${ChatColor.RED}There was an issue toggling your sounds..")
            return
        }

        // The flag is changed on the profile object before update runs, and a false result returns
        // without flipping it back.
        profile.settings.receiveMessagingSounds = !profile.settings.receiveMessagingSounds
        if (!VenomAPI.instance.profileHandler.repository.update(profile)) {
            player.sendMessage("${ChatColor.RED}There was an issue toggling your sounds..")
            return
        }

        // The colour and the word both come from the new value, green with "enabled" or red with
        // "disabled".
        player.sendMessage("${if (profile.settings.receiveMessagingSounds) ChatColor.GREEN else ChatColor.RED}Messaging sounds have been ${if (profile.settings.receiveMessagingSounds) "enabled" else "disabled"}.")
    }

}
