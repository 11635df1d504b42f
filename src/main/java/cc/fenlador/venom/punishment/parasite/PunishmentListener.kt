package cc.fenlador.venom.punishment.parasite

import cc.fenlador.symbiote.parasite.Parasite
import cc.fenlador.symbiote.parasite.ParasiteListener
import cc.fenlador.venom.Venom
import cc.fenlador.venom.punishment.data.Punishment
import cc.fenlador.venom.util.TimeUtil

import com.google.gson.JsonObject

import java.util.UUID

import org.bukkit.Bukkit
import org.bukkit.ChatColor
import org.bukkit.entity.Player

/**
 * Takes the PUNISHMENT packets every server sends on a punish or pardon, including this server's
 * own, and acts on the players online here.
 */
class PunishmentListener(private val instance: Venom) : ParasiteListener {

    companion object {

        /**
         * The message a banned or blacklisted player is kicked or refused with. [uuid] is the
         * player it is shown to, which differs from the victim when an address punishment catches
         * another account. [execute] is true when the punishment was just issued, false when a
         * join is refused.
         */
        @JvmStatic
        fun getPunishmentKickMessage(uuid: UUID, punishment: Punishment, execute: Boolean): String {
            val reason = "${ChatColor.RED}Reason: ${ChatColor.YELLOW}${punishment.reason}"

            if (punishment.type == Punishment.Type.KICK) {
                return "${ChatColor.RED}You have been kicked from the server.\n$reason"
            }

            val verb = if (execute) "have been" else "are"
            val length = if (punishment.isPermanent()) "permanently" else "temporarily"
            var message = "${ChatColor.RED}You $verb $length ${punishment.type.context} from the network.\n$reason"

            if (!punishment.isPermanent()) {
                message += "\n${ChatColor.RED}This punishment expires in ${ChatColor.YELLOW}${TimeUtil.formatIntoDetailedString(punishment.getRemaining())}${ChatColor.RED}."
            }

            if (uuid != punishment.victim) {
                message += "\n${ChatColor.RED}This punishment is in relation to ${ChatColor.YELLOW}${Venom.instance.api.profileHandler.findName(punishment.victim)}${ChatColor.RED}."
            }

            return message
        }

    }

    @Parasite(id = Punishment.PACKET_ID)
    fun onPunishment(data: JsonObject) {
        val punishment = instance.api.gson.fromJson(data, Punishment::class.java)
        val victimDisplay = data["victimDisplay"]?.asString ?: punishment.victim.toString()
        val senderDisplay = data["senderDisplay"]?.asString ?: ChatColor.RED.toString() + "Console"
        val pardon = punishment.isPardoned()

        if (punishment.type == Punishment.Type.MUTE || punishment.type == Punishment.Type.GHOST_MUTE) {
            updateMutes(punishment, pardon)
        }

        val victim = Bukkit.getPlayer(punishment.victim)

        if (!pardon) {
            if (punishment.type.kickOnExecute) {
                kick(punishment)
            }

            when (punishment.type) {
                Punishment.Type.WARN -> victim?.sendMessage("${ChatColor.RED}You have been warned: ${ChatColor.YELLOW}${punishment.reason}")
                Punishment.Type.MUTE -> victim?.sendMessage(
                    (if (punishment.isPermanent()) "${ChatColor.RED}You have been permanently silenced."
                    else "${ChatColor.RED}You have been silenced for ${ChatColor.YELLOW}${TimeUtil.formatIntoDetailedString(punishment.duration)}${ChatColor.RED}.") +
                            " Reason: ${ChatColor.YELLOW}${punishment.reason}"
                )
                else -> {}
            }
        } else if (punishment.type == Punishment.Type.MUTE) {
            victim?.sendMessage("${ChatColor.GREEN}You are no longer silenced.")
        }

        announce(punishment, pardon, victimDisplay, senderDisplay)
    }

    /**
     * Only players with an entry (online here) are updated. A pardon drops the punishment, a new
     * one is added; the set is replaced rather than changed in place.
     */
    private fun updateMutes(punishment: Punishment, pardon: Boolean) {
        instance.api.punishmentHandler.mutes.computeIfPresent(punishment.victim) { _, mutes ->
            val updated = mutes.filter { it.id != punishment.id }.toHashSet()
            if (!pardon) {
                updated.add(punishment)
            }
            updated
        }
    }

    /**
     * Kicks the victim, and for address punishments every account online here that shares one of
     * the punished addresses. The players and messages are found here, off the main thread, and
     * the kicks run on it.
     */
    private fun kick(punishment: Punishment) {
        val kicks = Bukkit.getOnlinePlayers()
            .filter { it.uniqueId == punishment.victim || (punishment.isIP() && findAddresses(it).any { address -> punishment.identifiers.contains(address) }) }
            .associateWith { getPunishmentKickMessage(it.uniqueId, punishment, true) }

        if (kicks.isNotEmpty()) {
            Bukkit.getScheduler().runTask(instance, Runnable {
                kicks.forEach { (player, message) -> player.kickPlayer(message) }
            })
        }
    }

    private fun findAddresses(player: Player): List<String> {
        val addresses = arrayListOf<String>()
        instance.api.profileHandler.findById(player.uniqueId)?.let { addresses.addAll(it.identifiers) }
        player.address?.address?.hostAddress?.let { addresses.add(it) }
        return addresses
    }

    /**
     * Silent punishments reach staff only (holders of the type's execute or pardon permission) with
     * a [Silent] mark; public ones reach everyone. The console always sees it.
     */
    private fun announce(punishment: Punishment, pardon: Boolean, victimDisplay: String, senderDisplay: String) {
        val silent = if (pardon) punishment.pardonedSilent else punishment.silent
        // Kicks and warns carry no duration, so they read as permanent: "kicked", "warned".
        val action = when {
            pardon -> "un${punishment.type.context}"
            punishment.isPermanent() -> punishment.type.context
            else -> "temporarily ${punishment.type.context}"
        }
        val message = "${if (silent) "${ChatColor.GRAY}[Silent] " else ""}$victimDisplay${ChatColor.GREEN} was $action by $senderDisplay${ChatColor.GREEN}."

        Bukkit.getOnlinePlayers()
            .filter { !silent || it.hasPermission(punishment.type.permission(false)) || it.hasPermission(punishment.type.permission(true)) }
            .forEach { it.sendMessage(message) }
        Bukkit.getConsoleSender().sendMessage(message)
    }

}
