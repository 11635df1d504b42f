/*
 * Grants a permission string to a player's stored profile from an asynchronous command. The player
 * is looked up by name, and the command stops if the profile already holds the permission in any
 * letter case. Otherwise it appends the lowercase form and passes the profile to the permission
 * handler, whose boolean result picks the message the sender sees.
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

object PermissionAddCommand {

    @JvmStatic
    @Command(
        names = ["permission add", "perms add"],
        async = true,
        permission = "command.permission.add",
        description = "Add a permission to a user's account!",
        hidden = true
    )
    fun execute(sender: CommandSender, @Parameter(name = "player") source: String, @Parameter(name = "permission") permission: String) {
        val profile = ProfileUtil.getProfileQuery(source)
        if (profile == null) {
            sender.sendMessage("${ChatColor.RED}$source has never joined the server.")
            return
        }

        val displayName = PlayerUtil.getDisplayName(profile.id, profile.name)
        // The match ignores case, so if "Fly.Use" is stored, adding "fly.use" is refused.
        if (profile.permissions.any { it.equals(permission, true) }) {
            sender.sendMessage("$displayName ${ChatColor.RED}already has the permission ${ChatColor.WHITE}$permission${ChatColor.RED}.")
            return
        }

        // The in-memory list changes before the handler call and stays changed if that call
        // returns false.
        profile.permissions.add(permission.toLowerCase())

        val permissionHandler = Venom.instance.permissionHandler
        if (!permissionHandler.update(profile, permission.toLowerCase(), false)) {
            sender.sendMessage("${ChatColor.RED}There was an issue updating $displayName${ChatColor.RED}'s permissions.")
            return
        }

        sender.sendMessage("${ChatColor.GREEN}Granted $displayName ${ChatColor.GREEN}permission ${ChatColor.WHITE}$permission${ChatColor.GREEN}.")
    }
}
