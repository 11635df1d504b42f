/*
 * Applies two chat penalties. At LOWEST priority, a muted player's message is cancelled and they
 * are told how long remains. At HIGH priority, a ghost-muted player's message reaches only
 * themselves, plus staff who hold the ghost mute execute permission. Because the ghost handler
 * ignores cancelled events, a message already blocked by a mute never reaches it.
 */
package cc.fenlador.venom.punishment.listener

import cc.fenlador.venom.Venom
import cc.fenlador.venom.punishment.data.Punishment
import cc.fenlador.venom.util.TimeUtil
import org.bukkit.ChatColor
import org.bukkit.event.EventHandler
import org.bukkit.event.EventPriority
import org.bukkit.event.Listener
import org.bukkit.event.player.AsyncPlayerChatEvent

class MuteListener(private val instance: Venom) : Listener {

    @EventHandler(priority = EventPriority.LOWEST)
    private fun onChatMute(event: AsyncPlayerChatEvent) {
        // Reads the player's entry in the handler's mutes map and searches it for the most recent
        // MUTE-type punishment.
        val punishment = instance.api.punishmentHandler.repository
            .findMostRecentPunishment(instance.api.punishmentHandler.mutes[event.player.uniqueId]!!, arrayListOf(Punishment.Type.MUTE))

        if (punishment != null) {
            // Permanent mutes skip the time. Otherwise the remaining milliseconds go to TimeUtil
            // for a readable duration.
            val message = if (punishment.isPermanent()) "You are permanently silenced." else "You are currently silenced, you may speak again in ${ChatColor.YELLOW}${TimeUtil.formatIntoDetailedString(punishment.getRemaining())}${ChatColor.RED}."

            event.player.sendMessage("${ChatColor.RED}$message")
            // Cancelling at LOWEST lets every later handler, including the ghost-mute one, see the
            // message as blocked.
            event.isCancelled = true
            return
        }
    }

    /**
     * HIGH runs before the chat formatting (HIGHEST), which cancels the event and sends to the
     * recipients itself, so the recipient change must come first.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    private fun onChatGhostMute(event: AsyncPlayerChatEvent) {
        if (!instance.api.punishmentHandler.isGhostMuted(event.player.uniqueId)) return

        // Resolves to "punishment.execute.ghost_mute", the node for issuing a ghost mute.
        val permission = Punishment.Type.GHOST_MUTE.permission(false)

        // Leaving only the sender makes the message appear sent to them while no other recipient
        // gets it.
        event.recipients.clear()
        event.recipients.add(event.player)

        // Excluding the sender stops a ghost-muted staff member from getting a second copy. Each
        // copy is built from the event's own format, prefixed with a red Ghost tag.
        instance.server.onlinePlayers
            .filter { it.hasPermission(permission) && it.uniqueId != event.player.uniqueId }
            .forEach { it.sendMessage("${ChatColor.RED}[Ghost]${String.format(event.format, event.player.displayName, event.message)}") }
    }

}
