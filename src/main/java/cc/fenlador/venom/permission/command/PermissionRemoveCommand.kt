/*
 * Revokes a permission string from a player's stored profile, following the same steps as the add
 * command. It looks the player up by name and stops if no stored permission matches ignoring case.
 * Otherwise it removes the lowercase form from the list and reports the permission handler's
 * boolean result to the sender.
 */
package cc.fenlador.venom.permission.command

import cc.fenlador.proton.command.Command
import cc.fenlador.proton.command.param.Parameter
import cc.fenlador.venom.Venom
import cc.fenlador.venom.profile.util.ProfileUtil
import cc.fenlador.venom.util.PlayerUtil
import kotlin.jvm.JvmStatic
import org.bukkit.ChatColor
import org.bukkit.command.CommandSender

object PermissionRemoveCommand {

    @JvmStatic
    @Command(
        names = ["permission remove", "perms remove"],
        async = true,
        permission = "command.permission.remove",
        description = "Remove a permission from a user's account!",
        hidden = true
    )
    fun execute(sender: CommandSender, @Parameter(name = "player") source: String, @Parameter(name = "permission") permission: String) {
        val profile = ProfileUtil.getProfileQuery(source)
        if (profile == null) {
            sender.sendMessage("${ChatColor.RED}$source has never joined the server.")
            return
        }

        // Unlike the add command, this display-name lookup also receives the current server from
        // the server handler.
        val displayName = PlayerUtil.getDisplayName(profile.id, profile.name, Venom.instance.serverHandler.server)
        if (profile.permissions.none { it.equals(permission, true) }) {
            sender.sendMessage("$displayName ${ChatColor.RED}does not have the permission ${ChatColor.WHITE}$permission${ChatColor.RED}.")
            return
        }

        profile.permissions.remove(permission.toLowerCase())

        val permissionHandler = Venom.instance.permissionHandler
        // The third argument is true here and false in the add command, and a false return leaves
        // the list already edited.
        if (!permissionHandler.update(profile, permission.toLowerCase(), true)) {
            sender.sendMessage("${ChatColor.RED}There was an issue updating $displayName${ChatColor.RED}'s permissions.")
            return
        }

        // The reply shows the permission as the sender typed it, not the lowercase form that was
        // removed.
        sender.sendMessage("${ChatColor.RED}Removed permission ${ChatColor.WHITE}$permission${ChatColor.RED} for $displayName${ChatColor.RED}.")
    }
}
