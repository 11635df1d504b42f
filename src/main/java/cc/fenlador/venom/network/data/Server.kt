package cc.fenlador.venom.network.data

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * A server of the network as announced through the SERVER_UPDATE
 * packets. Gson-mapped: the fields are the packet's data.
 */
class Server(val id: String, val isHub: Boolean) {

    var status = ServerStatus.ONLINE
    var onlinePlayers: MutableSet<UUID> = ConcurrentHashMap.newKeySet()
    var maximumPlayers = 0
    var lastUpdate = 0L

    companion object {
        const val UPDATE_ID = "SERVER_UPDATE"
    }

}
