package cc.fenlador.venom.network.parasite

import cc.fenlador.symbiote.parasite.Parasite
import cc.fenlador.symbiote.parasite.ParasiteListener
import cc.fenlador.venom.VenomAPI
import cc.fenlador.venom.network.data.Server

import com.google.gson.JsonObject

class ServerListener(private val instance: VenomAPI) : ParasiteListener {

    /**
     * Replaces the announced server in the network view. The time it was heard from is this
     * server's clock, so clocks that disagree between machines do not matter.
     */
    @Parasite(id = Server.UPDATE_ID)
    fun onServerUpdate(data: JsonObject) {
        val server = instance.gson.fromJson(data, Server::class.java)
        server.lastUpdate = System.currentTimeMillis()

        instance.networkHandler.servers[server.id.lowercase()] = server
    }

}
