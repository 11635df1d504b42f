package cc.fenlador.venom.punishment.repository

import cc.fenlador.venom.VenomAPI
import cc.fenlador.venom.database.DatabaseHandler
import cc.fenlador.venom.database.mongo.Repository
import cc.fenlador.venom.punishment.data.Punishment

import com.mongodb.client.MongoCollection
import com.mongodb.client.model.Filters
import com.mongodb.client.model.Filters.eq

import java.util.UUID

import org.bson.Document
import org.bson.conversions.Bson

/**
 * Punishments are keyed by the UUID's string form in "_id". Longs are stored as strings, so every
 * time-based check happens in Kotlin after loading rather than in the query.
 */
class PunishmentRepository(private val instance: VenomAPI) : Repository<UUID, Punishment> {

    private val collection: MongoCollection<Document> = instance.databaseHandler.mongoDB.getCollection("punishments")

    override fun pull(): MutableMap<UUID, Punishment> {
        return find(null).associateBy { it.id }.toMutableMap()
    }

    override fun update(value: Punishment): Boolean {
        return collection.updateOne(
            eq("_id", value.id.toString()),
            Document("\$set", Document.parse(instance.gson.toJson(value))),
            DatabaseHandler.UPDATE_OPTIONS
        ).wasAcknowledged()
    }

    override fun delete(value: Punishment): Boolean {
        return collection.deleteOne(eq("_id", value.id.toString())).wasAcknowledged()
    }

    override fun findById(id: UUID): Punishment? {
        return find(eq("_id", id.toString())).firstOrNull()
    }

    /**
     * Everything issued against [uuid], plus every punishment whose identifiers hold one of the
     * given addresses ("identifiers" is an array, so equality matches any element).
     */
    fun findByVictimOrIdentifier(uuid: UUID, identifiers: ArrayList<String>): MutableSet<Punishment> {
        return find(Filters.or(listOf(eq("victim", uuid.toString())) + identifiers.map { eq("identifiers", it) }))
    }

    fun findByVictim(uuid: UUID, type: Punishment.Type): MutableSet<Punishment> {
        return findByVictim(uuid, mutableListOf(type))
    }

    fun findByVictim(uuid: UUID, types: MutableList<Punishment.Type>): MutableSet<Punishment> {
        return find(eq("victim", uuid.toString())).filter { types.contains(it.type) }.toMutableSet()
    }

    fun findBySender(uuid: UUID, types: MutableList<Punishment.Type>): MutableSet<Punishment> {
        return find(eq("sender", uuid.toString())).filter { types.contains(it.type) }.toMutableSet()
    }

    fun findBySenderOrPardoner(uuid: UUID): MutableSet<Punishment> {
        return find(Filters.or(eq("sender", uuid.toString()), eq("pardoner", uuid.toString())))
    }

    /**
     * The newest of [punishments] (by creation) of one of [types] that is still active: neither
     * pardoned nor expired. Null when none is.
     */
    fun findMostRecentPunishment(punishments: Collection<Punishment>, types: List<Punishment.Type> = Punishment.Type.values().toList()): Punishment? {
        return punishments
            .filter { types.contains(it.type) && !it.isPardoned() && !it.isVoided() }
            .maxByOrNull { it.created }
    }

    private fun find(filter: Bson?): MutableSet<Punishment> {
        val query = if (filter == null) collection.find() else collection.find(filter)

        return query.map { doc ->
            instance.gson.fromJson(doc.toJson(), Punishment::class.java)
        }.toMutableSet()
    }

}
