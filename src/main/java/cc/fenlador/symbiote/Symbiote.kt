package cc.fenlador.symbiote

import cc.fenlador.venom.VenomAPI

import com.google.gson.JsonObject

/**
 * A packet sent through the [SymbioteAPI]. Listeners always receive
 * the [data] as a JsonObject, so any other payload is serialised
 * with the API's Gson (Longs as strings) when the packet is built.
 */
class Symbiote(val id: String, data: Any) {

    val data: JsonObject = data as? JsonObject ?: VenomAPI.instance.gson.toJsonTree(data).asJsonObject

    /**
     * The wire form: {"id": ..., "data": {...}}.
     */
    fun toJson(): JsonObject {
        val json = JsonObject()
        json.addProperty("id", id)
        json.add("data", data)
        return json
    }

}
