/*
 * Lists every grant a player has received, active or not. The name is resolved to a profile, and
 * the repository is read with that profile's id as the target. The grants open in a GrantsMenu
 * titled with the player's name.
 */
package cc.fenlador.venom.grant.command

import cc.fenlador.proton.command.Command
import cc.fenlador.proton.command.param.Parameter
import cc.fenlador.venom.Venom
import cc.fenlador.venom.grant.menu.GrantsMenu
import cc.fenlador.venom.profile.util.ProfileUtil
import kotlin.jvm.JvmStatic
import org.bukkit.ChatColor
import org.bukkit.entity.Player

object GrantsCommand {

    @JvmStatic
    @Command(names = ["grants"], permission = "grant.view", description = "View a user's grants!", async = true, hidden = true)
    fun execute(player: Player, @Parameter(name = "player") source: String) {
        // Resolution fails with null, which ends the command with a message to the viewer.
        val profile = ProfileUtil.getMojangProfileQuery(source)
        if (profile == null) {
            player.sendMessage("${ChatColor.RED}Unable to find $source in mojang database.")
            return
        }

        val grants = Venom.instance.api.grantHandler.repository.findAllByPlayer(profile.id)
        // An empty result gets a chat reply instead of an empty menu.
        if (grants.isEmpty()) {
            player.sendMessage("${profile.displayName}${ChatColor.RED} has no grants.")
            return
        }

        GrantsMenu("Grants - ${profile.name}", grants).openMenu(player)
    }

}
