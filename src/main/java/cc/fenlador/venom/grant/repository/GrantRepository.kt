package cc.fenlador.venom.grant.repository

import cc.fenlador.venom.VenomAPI
import cc.fenlador.venom.database.DatabaseHandler
import cc.fenlador.venom.grant.data.Grant
import com.mongodb.client.MongoCollection
import com.mongodb.client.model.Filters
import org.bson.Document
import java.util.UUID

/**
 * Grants are keyed by the UUID's string form in "_id"; target and sender are stored as strings
 * too, so every lookup converts the UUID with toString().
 */
class GrantRepository(private val instance: VenomAPI) {

    val collection: MongoCollection<Document> = instance.databaseHandler.mongoDB.getCollection("grants")

    fun findAllByPlayer(uuid: UUID): Set<Grant> {
        return collection.find(Filters.eq("target", uuid.toString())).map { doc ->
            instance.gson.fromJson(doc.toJson(), Grant::class.java)
        }.toMutableSet()
    }

    fun findAllBySender(uuid: UUID): Set<Grant> {
        return collection.find(Filters.eq("sender", uuid.toString())).map { doc ->
            instance.gson.fromJson(doc.toJson(), Grant::class.java)
        }.toMutableSet()
    }

    /**
     * $set writes every field of the serialized grant over the stored document, inserting it when
     * none exists.
     */
    fun update(value: Grant): Boolean {
        return collection.updateOne(
            Filters.eq("_id", value.id.toString()),
            Document("\$set", Document.parse(instance.gson.toJson(value))),
            DatabaseHandler.UPDATE_OPTIONS
        ).wasAcknowledged()
    }

}
