/*
 * Flips the sender's viewGlobalChat setting, saves the profile through the repository and reports
 * the new state, running asynchronously like the sounds toggle.
 */
package cc.fenlador.venom.profile.command

import cc.fenlador.proton.command.Command
import cc.fenlador.venom.Venom
import org.bukkit.ChatColor
import org.bukkit.entity.Player

object ToggleChatCommand {
    
    @JvmStatic
    @Command(names = ["togglechat", "tgc"], async = true, permission = "")
    fun execute(player: Player) {
        val profile = Venom.instance.api.profileHandler.findById(player.uniqueId)
        if (profile == null) {
            player.sendMessage("${ChatColor.RED}There was an issue toggling your chat..")
            return
        }

        profile.settings.viewGlobalChat = !profile.settings.viewGlobalChat
        // As in the sounds toggle, the setting is changed first, and a false update result only
        // reports failure without restoring the old value.
        if (!Venom.instance.api.profileHandler.repository.update(profile)) {
            player.sendMessage("${ChatColor.RED}There was an issue toggling your chat..")
            return
        }

        // For example, a player whose viewGlobalChat was true ends at false and sees the red
        // "disabled" message.
        player.sendMessage("${if (profile.settings.viewGlobalChat) ChatColor.GREEN else ChatColor.RED}Global messages have been ${if (profile.settings.viewGlobalChat) "enabled" else "disabled"}.")
    }
    
}
