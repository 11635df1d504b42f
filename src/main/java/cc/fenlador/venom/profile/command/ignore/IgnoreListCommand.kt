/*
 * Lists the players the caller ignores. Each stored UUID is resolved to a name through the profile
 * handler, and the names are joined as red text with yellow commas between them.
 */
package cc.fenlador.venom.profile.command.ignore

import cc.fenlador.proton.command.Command
import cc.fenlador.venom.Venom
import org.apache.commons.lang3.StringUtils
import org.bukkit.ChatColor
import org.bukkit.entity.Player

object IgnoreListCommand {

    @Command(names = ["ignore list"], permission = "", async = true)
    @JvmStatic
    fun execute(player: Player) {
        val profile = Venom.instance.api.profileHandler.findById(player.uniqueId)
            ?: return player.sendMessage("${ChatColor.RED}There was an issue loading your ignore list..")

        // An empty set gets its own reply, so the list message never reports zero players.
        if (profile.ignore.isEmpty()) {
            return player.sendMessage("${ChatColor.RED}You are not ignoring anyone.")
        }

        // The count picks the word: 1 gives "player" and 3 gives "players". The set's iteration
        // order decides the order of the names.
        player.sendMessage("${ChatColor.YELLOW}You are currently ignoring ${ChatColor.RED}${profile.ignore.size}${ChatColor.YELLOW} player${if (profile.ignore.size == 1) "" else "s"}: ${ChatColor.RED}${
            StringUtils.join(profile.ignore.map { Venom.instance.api.profileHandler.findName(it) }.toTypedArray(), "${ChatColor.YELLOW}, ${ChatColor.RED}")
        }")
    }

}
