/*
 * Flips the caller's setting for receiving messages, saves the profile and replies with the new
 * state: green for enabled and red for disabled.
 */
package cc.fenlador.venom.profile.command

import cc.fenlador.proton.command.Command
import cc.fenlador.venom.Venom
import org.bukkit.ChatColor
import org.bukkit.entity.Player

object ToggleMessagesCommand {

    @Command(names = ["togglepm", "tpm"], permission = "", async = true)
    @JvmStatic
    fun execute(player: Player) {
        // A missing profile ends the command with a red error before the setting is touched.
        val profile = Venom.instance.api.profileHandler.findById(player.uniqueId)
            ?: return player.sendMessage("${ChatColor.RED}There was an issue toggling your messages..")

        profile.settings.receiveMessages = !profile.settings.receiveMessages

        // The reply depends on what update returns, so the success text appears only when it
        // returns true.
        if (!Venom.instance.api.profileHandler.repository.update(profile)) {
            player.sendMessage("${ChatColor.RED}There was an issue toggling your messages..")
        } else {
            player.sendMessage(
                "${if (profile.settings.receiveMessages) ChatColor.GREEN else ChatColor.RED}Messages have been ${
                    if (profile.settings.receiveMessages) "enabled" else "disabled"
                }."
            )
        }
    }
}
