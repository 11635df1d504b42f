/*
 * Loads, saves, deletes and finds ranks in MongoDB, converting between BSON documents and Rank
 * through the API's Gson by way of JSON text.
 */
package cc.fenlador.venom.rank.repository

import cc.fenlador.venom.VenomAPI
import cc.fenlador.venom.database.DatabaseHandler
import cc.fenlador.venom.database.mongo.Repository
import cc.fenlador.venom.rank.data.Rank
import com.mongodb.client.model.Filters
import org.bson.Document
import java.util.Locale

/**
 * Ranks are stored in the "ranks" collection under their id in "_id".
 */
class RankRepository(private val instance: VenomAPI) : Repository<String, Rank> {

    private val collection = instance.databaseHandler.mongoDB.getCollection("ranks")

    /**
     * Keys are lowercased ids, as the rank cache expects.
     */
    override fun pull(): MutableMap<String, Rank> {
        // associateBy keeps the last rank for a key, so two ids differing only by case collapse to
        // one entry: the one the query returned later.
        return collection.find().map { document ->
            instance.gson.fromJson(document.toJson(), Rank::class.java)
        }.associateBy { rank ->
            rank.id.lowercase(Locale.getDefault())
        }.toMutableMap()
    }

    override fun update(value: Rank): Boolean {
        // Matches on the exact id and $sets every serialized field of the rank.
        return collection.updateOne(
            Filters.eq("_id", value.id),
            Document("\$set", Document.parse(instance.gson.toJson(value))),
            DatabaseHandler.UPDATE_OPTIONS
        ).wasAcknowledged()
    }

    override fun delete(value: Rank): Boolean {
        return collection.deleteOne(Filters.eq("_id", value.id)).wasAcknowledged()
    }

    override fun findById(id: String): Rank? {
        // The lookup is case-sensitive, unlike pull's lowercased keys. first() gives null when no
        // document matches.
        val document = collection.find(Filters.eq("_id", id)).first() ?: return null
        return instance.gson.fromJson(document.toJson(), Rank::class.java)
    }

}
