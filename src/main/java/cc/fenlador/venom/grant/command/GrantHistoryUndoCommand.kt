/*
 * Removes every still-active grant a staff member issued. Grants are read from the repository by
 * sender and narrowed to the active ones. Each then goes through GrantHandler.remove, which stores
 * the removal and sends GRANT_REMOVE. The reply counts only the removals that returned true.
 */
package cc.fenlador.venom.grant.command

import cc.fenlador.proton.command.Command
import cc.fenlador.proton.command.param.Parameter
import cc.fenlador.venom.Venom
import cc.fenlador.venom.profile.ProfileHandler
import cc.fenlador.venom.profile.util.ProfileUtil
import kotlin.jvm.JvmStatic
import org.bukkit.ChatColor
import org.bukkit.command.CommandSender
import org.bukkit.entity.Player

object GrantHistoryUndoCommand {

    @JvmStatic
    @Command(names = ["granthistory undo"], permission = "grant.history.undo", description = "Remove every active grant a staff member issued!", async = true, hidden = true)
    fun execute(sender: CommandSender, @Parameter(name = "staff") source: String) {
        val profile = ProfileUtil.getMojangProfileQuery(source)
        if (profile == null) {
            sender.sendMessage("${ChatColor.RED}Unable to find $source in mojang database.")
            return
        }

        // Senders that are not players, such as the console, are recorded under the console UUID.
        val remover = if (sender is Player) sender.uniqueId else ProfileHandler.CONSOLE_UUID
        // Grants already removed or expired are skipped here; remove would refuse the removed ones
        // in any case.
        val grants = Venom.instance.api.grantHandler.repository.findAllBySender(profile.id).filter { it.isActive }
        val removed = grants.count {
            Venom.instance.api.grantHandler.remove(it, remover, "Undoing the grants of ${profile.name}")
        }

        // The word is pluralised except for one: a count of 1 reads "grant", while 0 or 3 read
        // "grants".
        sender.sendMessage("${ChatColor.GREEN}Removed ${ChatColor.WHITE}$removed${ChatColor.GREEN} grant${if (removed != 1) "s" else ""} issued by ${profile.displayName}${ChatColor.GREEN}.")
    }

}
