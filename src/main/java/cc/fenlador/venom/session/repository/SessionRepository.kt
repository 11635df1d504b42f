package cc.fenlador.venom.session.repository

import cc.fenlador.venom.VenomAPI
import cc.fenlador.venom.database.DatabaseHandler
import cc.fenlador.venom.session.data.Session

import com.mongodb.client.MongoCollection
import com.mongodb.client.model.Filters
import com.mongodb.client.model.Updates

import java.util.UUID

import org.bson.Document

/**
 * Sessions are stored as the API's Gson writes them, so Long fields hold strings; the conditional
 * updates below write them the same way.
 */
class SessionRepository(private val instance: VenomAPI) {

    val collection: MongoCollection<Document> = instance.databaseHandler.mongoDB.getCollection("sessions")

    /**
     * Every session of the player, newest login first.
     */
    fun findAllByPlayer(uuid: UUID): MutableCollection<Session> {
        return collection.find(Filters.eq("player", uuid.toString())).map { doc ->
            instance.gson.fromJson(doc.toJson(), Session::class.java)
        }.sortedByDescending { it.login }.toMutableList()
    }

    fun findMostRecentByPlayer(uuid: UUID): Session? {
        return findAllByPlayer(uuid).firstOrNull()
    }

    fun update(session: Session): Boolean {
        return collection.updateOne(
            Filters.eq("_id", session.id),
            Document("\$set", Document.parse(instance.gson.toJson(session))),
            DatabaseHandler.UPDATE_OPTIONS
        ).wasAcknowledged()
    }

    /**
     * Records the [switch] and (re)opens the session, but only while the player was last seen on
     * the server the switch comes from; false when another server changed the session first.
     */
    fun switch(session: Session, switch: Session.Switch): Boolean {
        val changed = collection.updateOne(
            Filters.and(Filters.eq("_id", session.id), Filters.eq("lastServer", switch.from)),
            Updates.combine(
                Updates.push("sessions", Document.parse(instance.gson.toJson(switch))),
                Updates.set("lastServer", switch.to),
                Updates.set("logout", "0"),
                Updates.set("playTime", "0")
            )
        ).modifiedCount > 0

        if (changed) {
            session.sessions.add(switch)
            session.lastServer = switch.to
            session.logout = 0L
            session.playTime = 0L
        }

        return changed
    }

    /**
     * Closes the session at [time], unless it is closed already or the player has moved on from
     * [server] to another server meanwhile.
     */
    fun close(session: Session, server: String, time: Long): Boolean {
        val playTime = Math.max(0L, time - session.login)
        val changed = collection.updateOne(
            Filters.and(Filters.eq("_id", session.id), Filters.eq("logout", "0"), Filters.eq("lastServer", server)),
            Updates.combine(
                Updates.set("logout", time.toString()),
                Updates.set("playTime", playTime.toString())
            )
        ).modifiedCount > 0

        if (changed) {
            session.logout = time
            session.playTime = playTime
        }

        return changed
    }

}
