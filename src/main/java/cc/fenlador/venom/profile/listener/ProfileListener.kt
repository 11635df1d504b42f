/*
 * Handles NAME_UPDATE messages by passing their "_id" and "name" fields to the profile handler's
 * updateId.
 */
package cc.fenlador.venom.profile.listener

import cc.fenlador.symbiote.parasite.Parasite
import cc.fenlador.symbiote.parasite.ParasiteListener
import cc.fenlador.venom.VenomAPI
import com.google.gson.JsonObject
import java.util.UUID

class ProfileListener(private val instance: VenomAPI) : ParasiteListener {
    @Parasite(id = "NAME_UPDATE")
    fun onNameUpdate(data: JsonObject) {
        // A malformed "_id" makes UUID.fromString throw, and a missing field fails on asString.
        instance.profileHandler.updateId(UUID.fromString(data.get("_id").asString), data.get("name").asString)
    }
}
