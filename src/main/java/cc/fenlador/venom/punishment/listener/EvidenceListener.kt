/*
 * On each join, checks off the main thread whether the player's best rank requires evidence for
 * some punishment types. If so, it counts the punishments that player issued of those types that
 * still lack evidence. The player then receives either a confirmation or a clickable warning that
 * runs /unresolvedpunishments.
 */
package cc.fenlador.venom.punishment.listener

import cc.fenlador.venom.Venom
import mkremins.fanciful.FancyMessage
import org.bukkit.Bukkit
import org.bukkit.ChatColor
import org.bukkit.event.EventHandler
import org.bukkit.event.EventPriority
import org.bukkit.event.Listener
import org.bukkit.event.player.PlayerJoinEvent

class EvidenceListener(private val instance: Venom) : Listener {

    @EventHandler(priority = EventPriority.MONITOR)
    private fun onPlayerJoin(event: PlayerJoinEvent) {
        // The rank and repository lookups run in an async task so the join handler returns without
        // waiting on them.
        Bukkit.getServer().scheduler.runTaskAsynchronously(Venom.instance, Runnable {
            val rank = instance.api.grantHandler.findBestRank(event.player.uniqueId)

            val evidenceRequired = rank.evidenceRequired
            // A rank with no evidence-required types skips the check and sends no message.
            if (evidenceRequired.isEmpty()) {
                return@Runnable
            }

            val punishments = instance.api.punishmentHandler.repository.findBySender(event.player.uniqueId, evidenceRequired.toMutableList())
                    .filter { it.isEvidenceRequired() }
            if (punishments.isEmpty()) {
                event.player.sendMessage("${ChatColor.GREEN}All your punishments are resolved, you're good to go! :)")
                return@Runnable
            }

            // Clicking the green "here" segment runs the command as the player.
            FancyMessage("${ChatColor.RED}${ChatColor.BOLD}WARNING!${ChatColor.YELLOW} You have ${ChatColor.RED}${punishments.size}${ChatColor.YELLOW} unresolved punishments, click ")
                    .then("${ChatColor.GREEN}here")
                    .command("/unresolvedpunishments")
                    .then("${ChatColor.YELLOW} to view them.")
                    .send(event.player)
        })
    }

}
