/*
 * Sends two lines: the rank names the sender may see, highest priority first, then the online
 * players the sender can see, ordered by rank priority with a bonus for subscriptions and each
 * name shown with subscription prefix and rank color.
 */
package cc.fenlador.venom.api.command

import cc.fenlador.proton.command.Command
import cc.fenlador.venom.Venom
import cc.fenlador.venom.rank.data.Rank
import org.apache.commons.lang3.StringUtils
import org.bukkit.ChatColor
import org.bukkit.command.CommandSender
import org.bukkit.entity.Player

object ListCommand {

    @Command(names = ["list", "who", "players"], permission = "", description = "See a list of online players.")
    @JvmStatic
    fun execute(sender: CommandSender) {
        // sortedBy then reversed gives descending priority: priorities 10, 50, 30 come out as 50,
        // 30, 10.
        val ranks = Venom.instance.api.rankHandler.cache.values.filter { canSee(sender, it) }
                .sortedBy { it.priority }
                .reversed()

        val displayNames = ranks.map { it.displayName }
        sender.sendMessage(StringUtils.join(displayNames, ChatColor.WHITE.toString() + ", "))

        // Non-player senders skip canSee and get every online player; the count shown is the size
        // of this filtered list.
        val players: List<Player> = Venom.instance.server.onlinePlayers
                .filter { sender !is Player || sender.canSee(it) }
                .sortedBy {
                val rank = Venom.instance.api.grantHandler.findBestRank(it.uniqueId)
                var priority = rank.priority

                // A subscription adds one, so priority 5 plus a subscription sorts like priority
                // 6.
                if (Venom.instance.api.grantHandler.findSubscription(it.uniqueId) != null) {
                    priority++
                }

                priority
            }
            .reversed()

        val names = players.map { formatName(it, Venom.instance.api.grantHandler.findBestRank(it.uniqueId)) }
        sender.sendMessage("${ChatColor.WHITE}(${players.size}/${Venom.instance.server.maxPlayers}) [${StringUtils.join(names, ChatColor.WHITE.toString() + ", ")}${ChatColor.WHITE}]")
    }

    /**
     * Subscription ranks are never listed; ops see every other rank, and others see hidden ranks
     * only with the grant.rank.<id> permission.
     */
    private fun canSee(sender: CommandSender, rank: Rank): Boolean {
        return if (rank.isSubscription) {
            false
        } else if (sender.isOp || !rank.isHidden) {
            true
        } else {
            sender.hasPermission("grant.rank." + rank.id)
        }
    }
    private fun formatName(player: Player, rank: Rank): String {
        val grantHandler = Venom.instance.api.grantHandler
        val subscription = grantHandler.findSubscription(player.uniqueId)
        // The subscription prefix (stored with § codes by the prompt) loses its "&8[" and "&8]"
        // brackets, and no subscription adds nothing. The rank color and any remaining & codes
        // become colors.
        return ChatColor.translateAlternateColorCodes('&', (subscription?.prefix?.replace('§', '&')?.replace("&8[", "")?.replace("&8]", "") ?: "") + rank.color.replace("&", "§", false) + player.name)
    }
}
