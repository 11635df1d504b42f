package cc.fenlador.venom.server

import cc.fenlador.symbiote.Symbiote
import cc.fenlador.venom.Venom
import cc.fenlador.venom.network.data.Server
import cc.fenlador.venom.network.data.ServerStatus

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

import org.bukkit.Bukkit
import org.bukkit.event.EventHandler
import org.bukkit.event.EventPriority
import org.bukkit.event.Listener
import org.bukkit.event.player.PlayerJoinEvent
import org.bukkit.event.player.PlayerQuitEvent
import org.bukkit.scheduler.BukkitTask

class ServerHandler(private val instance: Venom) {

    /**
     * This server, from the config's "server" section.
     */
    val server = Server(
        instance.config.getString("server.id") ?: "Unknown",
        instance.config.getBoolean("server.hub")
    )

    val chatFormatEnabled = instance.config.getBoolean("chat.format.enabled")
    val chatFormatText: String = instance.config.getString("chat.format.text") ?: "{prefix}{rank}{name}&7: {message}"

    init {
        server.onlinePlayers.addAll(Bukkit.getServer().onlinePlayers.map { it.uniqueId })
        server.maximumPlayers = Bukkit.getServer().maxPlayers

        Bukkit.getServer().pluginManager.registerEvents(PresenceListener(), instance)
    }

    /**
     * Announces this server on start and every 2 seconds after.
     */
    private val task: BukkitTask = Bukkit.getServer().scheduler.runTaskTimerAsynchronously(instance, Runnable {
        this.announce()
    }, 0L, 40L)

    /**
     * Announces this server as offline and stops the announcements.
     */
    fun dispose() {
        task.cancel()

        // The players still here end their sessions with the server.
        instance.api.sessionHandler.dispose()

        server.status = ServerStatus.OFFLINE
        server.onlinePlayers.clear()
        server.lastUpdate = System.currentTimeMillis()

        instance.api.databaseHandler.symbiote.sendPacket(Symbiote(Server.UPDATE_ID, server))
    }

    private fun announce() {
        if (server.status != ServerStatus.ONLINE) {
            return
        }

        server.maximumPlayers = Bukkit.getServer().maxPlayers
        server.lastUpdate = System.currentTimeMillis()

        instance.api.databaseHandler.symbiote.sendPacket(Symbiote(Server.UPDATE_ID, server))
    }

    /**
     * Keeps the online players current, and tells the network at once, so that a player is found
     * on the server they just joined.
     */
    private inner class PresenceListener : Listener {

        @EventHandler(priority = EventPriority.MONITOR)
        private fun onJoin(event: PlayerJoinEvent) {
            server.onlinePlayers.add(event.player.uniqueId)
            Bukkit.getServer().scheduler.runTaskAsynchronously(instance, Runnable { announce() })
        }

        @EventHandler(priority = EventPriority.MONITOR)
        private fun onQuit(event: PlayerQuitEvent) {
            server.onlinePlayers.remove(event.player.uniqueId)
            Bukkit.getServer().scheduler.runTaskAsynchronously(instance, Runnable { announce() })
        }

    }

    companion object {
        /**
         * The last player each player messaged or was messaged by, for /reply.
         */
        val replies: MutableMap<UUID, UUID> = ConcurrentHashMap()
    }

}
