package cc.fenlador.venom.session

import cc.fenlador.venom.Venom
import cc.fenlador.venom.VenomAPI
import cc.fenlador.venom.network.data.ServerStatus
import cc.fenlador.venom.session.data.Session
import cc.fenlador.venom.session.repository.SessionRepository

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

import org.bukkit.Bukkit
import org.bukkit.event.EventHandler
import org.bukkit.event.EventPriority
import org.bukkit.event.Listener
import org.bukkit.event.player.PlayerJoinEvent
import org.bukkit.event.player.PlayerQuitEvent

/**
 * Opens a session when a player joins this server and closes it when they quit. A join that
 * follows the player's stay on another server (still open there, or closed there a moment ago)
 * is recorded as a switch of their current session instead.
 */
class SessionHandler(private val instance: VenomAPI) {

    val repository = SessionRepository(instance)

    /**
     * The sessions of the players on this server.
     */
    private val open = ConcurrentHashMap<UUID, Session>()

    /**
     * One thread off the main thread, so a player's join and quit are written in order.
     */
    private val executor = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, "Venom Sessions").also { it.isDaemon = true }
    }

    init {
        Bukkit.getServer().pluginManager.registerEvents(SessionListener(), Venom.instance)
    }

    /**
     * Waits for the pending writes, then closes the sessions of the players still on this server.
     */
    fun dispose() {
        executor.shutdown()
        executor.awaitTermination(5, TimeUnit.SECONDS)

        val server = Venom.instance.serverHandler.server.id
        val now = System.currentTimeMillis()

        for (session in open.values) {
            safely { repository.close(session, server, now) }
        }

        open.clear()
    }

    private fun open(uuid: UUID, server: String, time: Long) {
        val recent = repository.findMostRecentByPlayer(uuid)

        if (recent != null) {
            val from = recent.lastServer ?: recent.server
            // Still open on a server that is up, or closed there a moment ago.
            val switched = from != server && if (recent.hasLoggedOut()) time - recent.logout <= SWITCH_WINDOW else isOnline(from)

            if (switched) {
                if (repository.switch(recent, Session.Switch(from, server, time))) {
                    open[uuid] = recent
                    return
                }
            } else if (!recent.hasLoggedOut()) {
                // Left open by a server that stopped without closing it.
                repository.close(recent, from, time)
            }
        }

        val session = Session(UUID.randomUUID().toString(), uuid, server, time)

        open[uuid] = session
        repository.update(session)
    }

    private fun isOnline(server: String): Boolean {
        return instance.networkHandler.findServerById(server)?.status == ServerStatus.ONLINE
    }

    /**
     * Queues a write; nothing is queued once disposed.
     */
    private fun submit(task: () -> Unit) {
        if (!executor.isShutdown) {
            executor.execute { safely(task) }
        }
    }

    private fun safely(task: () -> Unit) {
        try {
            task()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    private inner class SessionListener : Listener {

        @EventHandler(priority = EventPriority.MONITOR)
        private fun onJoin(event: PlayerJoinEvent) {
            val uuid = event.player.uniqueId
            val server = Venom.instance.serverHandler.server.id
            val time = System.currentTimeMillis()

            submit { open(uuid, server, time) }
        }

        @EventHandler(priority = EventPriority.MONITOR)
        private fun onQuit(event: PlayerQuitEvent) {
            val uuid = event.player.uniqueId
            val server = Venom.instance.serverHandler.server.id
            val time = System.currentTimeMillis()

            submit {
                open.remove(uuid)?.let { repository.close(it, server, time) }
            }
        }

    }

    companion object {
        /**
         * A join this soon after leaving another server counts as a switch.
         */
        const val SWITCH_WINDOW = 5_000L
    }

}
