package cc.fenlador.venom.network

import cc.fenlador.venom.VenomAPI
import cc.fenlador.venom.network.data.Server
import cc.fenlador.venom.network.data.ServerStatus
import cc.fenlador.venom.network.parasite.ServerListener

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class NetworkHandler(private val instance: VenomAPI) {

    /**
     * The servers heard from, by lowercased id.
     */
    val servers = ConcurrentHashMap<String, Server>()

    /**
     * This server, once the plug-in has set it.
     */
    var server: Server? = null

    init {
        instance.databaseHandler.symbiote.addListener(ServerListener(instance))
    }

    /**
     * The online server the player is on, looking at this server first.
     */
    fun findServer(uuid: UUID): Server? {
        val local = server

        if (local != null && local.onlinePlayers.contains(uuid)) {
            return local
        }

        return servers.values.firstOrNull {
            !it.id.equals(local?.id, true) && checkStatus(it) == ServerStatus.ONLINE && it.onlinePlayers.contains(uuid)
        }
    }

    fun findServerById(id: String): Server? {
        val local = server

        if (local != null && local.id.equals(id, true)) {
            return local
        }

        return servers[id.lowercase()]?.also { checkStatus(it) }
    }

    /**
     * A server not heard from for [TIMEOUT] ms counts as offline.
     */
    private fun checkStatus(server: Server): ServerStatus {
        if (server.status == ServerStatus.ONLINE && System.currentTimeMillis() - server.lastUpdate > TIMEOUT) {
            server.status = ServerStatus.OFFLINE
        }

        return server.status
    }

    companion object {
        const val TIMEOUT = 10_000L
    }

}
