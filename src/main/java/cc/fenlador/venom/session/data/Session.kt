package cc.fenlador.venom.session.data

import com.google.gson.annotations.SerializedName

import java.text.SimpleDateFormat
import java.util.UUID

/**
 * One stay of a [player] on the network: it opens on the [server] they joined at [login], records
 * every switch between servers in [sessions], and closes at [logout] (0 while open), when
 * [playTime] becomes its length. [lastServer] is the server the player was last on.
 *
 * Gson stores id under the "_id" key.
 */
class Session(@SerializedName("_id") val id: String, val player: UUID, val server: String, val login: Long) {

    var logout = 0L
    var lastServer: String? = server
    val sessions = arrayListOf<Switch>()
    var playTime = 0L

    fun hasLoggedOut(): Boolean {
        return logout > 0L
    }

    /**
     * The server the player is on, or null once the session is closed.
     */
    fun findCurrentServer(): String? {
        return if (hasLoggedOut()) null else lastServer ?: server
    }

    /**
     * A move [from] one server [to] another at [time].
     */
    class Switch(val from: String, val to: String, val time: Long)

    companion object {
        val DATE_FORMAT = SimpleDateFormat("MM/dd/yyyy HH:mm:ss")
    }

}
