/*
 * Creates the shared service object. It stores itself in the companion instance, builds a Gson
 * that writes longs as JSON strings, and records the thread that runs the constructor. It then
 * builds the database handler and the domain handlers, each given this API. Kotlin runs init
 * blocks and property initializers in source order, so instance is already set when any handler is
 * built.
 */
package cc.fenlador.venom

import cc.fenlador.venom.database.DatabaseHandler
import cc.fenlador.venom.database.mongo.MongoOptions
import cc.fenlador.venom.database.mongo.RedisOptions
import cc.fenlador.venom.grant.GrantHandler
import cc.fenlador.venom.network.NetworkHandler
import cc.fenlador.venom.profile.ProfileHandler
import cc.fenlador.venom.punishment.PunishmentHandler
import cc.fenlador.venom.rank.RankHandler
import cc.fenlador.venom.session.SessionHandler
import cc.fenlador.venom.tag.TagHandler

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.LongSerializationPolicy

class VenomAPI(mongo: MongoOptions, redis: RedisOptions) {

    companion object {
        /**
         * Lateinit, so reading it before any VenomAPI exists throws, and each new construction
         * replaces it.
         */
        lateinit var instance: VenomAPI
    }

    // Set before the handlers are created so they can reach the API through the instance
    init {
        instance = this
    }

    val gson: Gson = GsonBuilder().setLongSerializationPolicy(LongSerializationPolicy.STRING).create()
    /**
     * isPrimaryThread compares against whichever thread ran this constructor.
     */
    val mainThread: Thread = Thread.currentThread()

    val databaseHandler = DatabaseHandler(mongo, redis)
    val tagHandler = TagHandler(this)
    val rankHandler = RankHandler(this)
    val grantHandler = GrantHandler(this)
    val networkHandler = NetworkHandler(this)
    val sessionHandler = SessionHandler(this)
    val profileHandler = ProfileHandler(this)
    val punishmentHandler = PunishmentHandler(this)

    fun isPrimaryThread(): Boolean {
        return Thread.currentThread() == mainThread
    }

}
