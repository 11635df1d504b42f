/*
 * Stores Profile objects in the "profiles" MongoDB collection, keyed by the profile UUID as a
 * string in _id. Each Profile becomes a BSON Document through Gson JSON on writes, and is parsed
 * back into a Profile the same way on reads. Lookups by identifier match any element of the
 * identifiers array. Alt detection uses the same array to find other profiles sharing an
 * identifier.
 */
package cc.fenlador.venom.profile.repository

import cc.fenlador.venom.VenomAPI
import cc.fenlador.venom.database.DatabaseHandler
import cc.fenlador.venom.database.mongo.Repository
import cc.fenlador.venom.profile.data.Profile
import com.mongodb.client.MongoCollection
import com.mongodb.client.model.Filters
import org.bson.Document
import java.util.UUID

class ProfileRepository(private val instance: VenomAPI) : Repository<UUID, Profile> {

    val collection: MongoCollection<Document> = instance.databaseHandler.mongoDB.getCollection("profiles")

    @Deprecated(message = "INVALID", level = DeprecationLevel.HIDDEN)
    override fun pull(): HashMap<UUID, Profile> {
        return HashMap()
    }

    /**
     * Serializes the whole profile and sets each of its top-level fields; the result only reports
     * that the write was acknowledged, not that a document matched.
     */
    override fun update(value: Profile): Boolean {
        return collection.updateOne(
            Filters.eq("_id", value.id.toString()),
            Document("\$set", Document.parse(instance.gson.toJson(value))),
            DatabaseHandler.UPDATE_OPTIONS
        ).wasAcknowledged()
    }

    /**
     * Returns true even when no document had this id, since only acknowledgement is checked.
     */
    override fun delete(value: Profile): Boolean {
        return collection.deleteOne(Filters.eq("_id", value.id.toString())).wasAcknowledged()
    }

    override fun findById(id: UUID): Profile? {
        val doc = collection.find(Filters.eq("_id", id.toString())).first() ?: return null
        return instance.gson.fromJson(doc.toJson(), Profile::class.java)
    }

    /**
     * Equality on an array field matches any document whose identifiers contain the address, and
     * limit(1) fetches at most one of them.
     */
    fun findByAddress(address: String): Profile? {
        val doc = collection.find(Filters.eq("identifiers", address)).limit(1).first() ?: return null
        return instance.gson.fromJson(doc.toJson(), Profile::class.java)
    }

    fun findAlts(profile: Profile): Set<Profile> {
        return this.findAlts(profile.id, profile.identifiers)
    }

    /**
     * Example: for profile A with identifiers [x, y], a profile B holding [y, z] is returned,
     * while A itself is excluded by the _id test.
     */
    fun findAlts(uuid: UUID, addresses: Collection<String>): Set<Profile> {
        // Other profiles sharing at least one of the given identifiers
        val query = collection.find(Filters.and(
            Filters.not(Filters.eq("_id", uuid.toString())),
            Filters.or(addresses.map { Filters.eq("identifiers", it) })
        ))

        // Each matching document is decoded with Gson and gathered into a set.
        return query.map { doc ->
            instance.gson.fromJson(doc.toJson(), Profile::class.java)
        }.toMutableSet()
    }
}
