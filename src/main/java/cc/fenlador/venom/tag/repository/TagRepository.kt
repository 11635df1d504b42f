/*
 * Keeps tags as documents in the Mongo "tags" collection and converts them with the API's Gson in
 * both directions. pull loads every document into a map keyed by the lowercased id. update, delete
 * and findById match _id against the id exactly as given, so case matters there.
 */
package cc.fenlador.venom.tag.repository

import cc.fenlador.venom.VenomAPI
import cc.fenlador.venom.database.DatabaseHandler
import cc.fenlador.venom.database.mongo.Repository
import cc.fenlador.venom.tag.data.Tag

import com.mongodb.client.model.Filters.eq

import java.util.Locale

import org.bson.Document

/**
 * TagRepository is a Kotlin class responsible for
 * handling all tag-related database actions within Venom.
 */
class TagRepository(private val instance: VenomAPI) : Repository<String, Tag>
{
    private val collection = instance.databaseHandler.mongoDB.getCollection("tags")

    override fun pull(): MutableMap<String, Tag>
    {
        // Each document goes through JSON into a Tag. If two ids differ only in case, associateBy
        // keeps the later one under the shared key.
        return collection.find().map { document ->
            instance.gson.fromJson(document.toJson(), Tag::class.java)
        }.associateBy { tag ->
            tag.id.lowercase(Locale.getDefault())
        }.toMutableMap()
    }

    override fun update(value: Tag): Boolean
    {
        // The whole serialized tag is applied with $set. The result reports whether the write was
        // acknowledged, not whether any document matched.
        return collection.updateOne(
            eq("_id", value.id),
            Document("\$set", Document.parse(instance.gson.toJson(value))),
            DatabaseHandler.UPDATE_OPTIONS
        ).wasAcknowledged()
    }

    override fun delete(value: Tag): Boolean
    {
        return collection.deleteOne(eq("_id", value.id)).wasAcknowledged()
    }

    override fun findById(id: String): Tag?
    {
        val document = collection.find(eq("_id", id)).first()

        if (document != null)
            return this.instance.gson.fromJson(document.toJson(), Tag::class.java)

        return null
    }
}
