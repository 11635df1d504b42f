/*
 * Holds a player's stored data, keyed by a UUID that Gson serializes under "_id". findTagPrefix
 * builds the chat prefix and prefers a custom tag over a looked-up tag. getPlayTime adds up the
 * session play times and refuses to run on the primary thread.
 */
package cc.fenlador.venom.profile.data

import cc.fenlador.venom.VenomAPI
import com.google.gson.annotations.SerializedName
import java.util.UUID

class Profile(@SerializedName("_id") val id: UUID) {

    var name = "null"
    var tag: String? = null
    var chatColor = "WHITE"
    var customTag: String? = null
    /**
     * Because this is a HashSet, adding the same id twice keeps only one entry.
     */
    val ignore = HashSet<UUID>()
    var settings = Setting()
    val created = System.currentTimeMillis()
    val permissions = arrayListOf<String>()
    val identifiers = arrayListOf<String>()

    constructor(id: UUID, name: String) : this(id) {
        this.name = name
    }

    fun findTagPrefix(): String {
        if (customTag != null) {
            // Each & becomes a section sign, so colour codes written with & take effect.
            return customTag!!.replace("&", "\u00a7")
        }

        // An empty tag string counts as no tag, and an unknown tag id or missing prefix gives an
        // empty result.
        if (tag != null && tag != "") {
            return VenomAPI.instance.tagHandler.findById(tag!!)?.prefix?.replace("&", "\u00a7") ?: ""
        }

        return ""
    }

    /**
     * Accumulates play time from all sessions of a player.
     * This can't be run on the main thread.
     */
    fun getPlayTime(): Long {
        if (VenomAPI.instance.isPrimaryThread()) {
            throw IllegalStateException("Cannot request play time on main thread.")
        }

        var toReturn = 0L

        for (session in VenomAPI.instance.sessionHandler.repository.findAllByPlayer(id)) {
            toReturn += session.playTime
        }

        return toReturn
    }

    class Setting {
        var viewGlobalChat = true
        var receiveMessages = true
        var receiveMessagingSounds = true
    }

    companion object {
        const val NAME_UPDATE_ID = "NAME_UPDATE"
    }
}
