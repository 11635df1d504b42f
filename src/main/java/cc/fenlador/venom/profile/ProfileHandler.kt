package cc.fenlador.venom.profile

import cc.fenlador.venom.VenomAPI
import cc.fenlador.venom.profile.data.Profile
import cc.fenlador.venom.profile.listener.ProfileListener
import cc.fenlador.venom.profile.repository.ProfileRepository
import com.mongodb.client.model.Filters
import com.mongodb.client.model.Projections
import com.mongodb.client.model.UpdateOptions
import com.mongodb.client.model.Updates
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.regex.Pattern

/**
 * Holds the profiles of the players on this server, and a store of every known name and UUID,
 * filled from the profiles collection at start and kept current by NAME_UPDATE packets.
 */
class ProfileHandler(private val instance: VenomAPI) {

    val repository = ProfileRepository(instance)
    val cache: MutableMap<UUID, Profile> = ConcurrentHashMap()

    // Name by UUID, and UUID by lowercased name.
    private val names = ConcurrentHashMap<UUID, String>()
    private val ids = ConcurrentHashMap<String, UUID>()

    init {
        repository.collection.find().projection(Projections.include("name")).forEach { document ->
            val name = document.getString("name")
            val uuid = try { UUID.fromString(document.getString("_id")) } catch (ex: Exception) { null }
            // Profiles stored before their name was set keep the placeholder "null".
            if (uuid != null && name != null && name != "null") {
                store(uuid, name)
            }
        }

        instance.databaseHandler.symbiote.addListener(ProfileListener(instance))
    }

    /**
     * The loaded profile when the player is on this server, otherwise the stored one.
     */
    fun findById(uuid: UUID): Profile? {
        return cache[uuid] ?: repository.findById(uuid)
    }

    /**
     * The loaded profile with this name (any case), otherwise the stored one.
     */
    fun findByName(name: String): Profile? {
        cache.values.firstOrNull { it.name.equals(name, ignoreCase = true) }?.let { return it }

        val document = repository.collection
            .find(Filters.regex("name", "^${Pattern.quote(name)}$", "i"))
            .first() ?: return null

        return instance.gson.fromJson(document.toJson(), Profile::class.java)
    }

    fun findId(name: String): UUID? {
        return ids[name.lowercase(Locale.getDefault())]
    }

    /**
     * The last name known for the UUID, or the UUID itself when no name is known.
     */
    fun findName(uuid: UUID): String {
        if (uuid == CONSOLE_UUID) {
            return "Console"
        }

        return names[uuid] ?: uuid.toString()
    }

    fun isCached(uuid: UUID): Boolean {
        return names.containsKey(uuid)
    }

    /**
     * Records the player's current name. A name that differs from the known one is also written to
     * the stored profile, so it survives a restart even when nothing else of the profile changes.
     */
    fun updateId(uuid: UUID, name: String) {
        if (store(uuid, name) != name) {
            repository.collection.updateOne(
                Filters.eq("_id", uuid.toString()),
                Updates.set("name", name),
                UpdateOptions().upsert(false)
            )
        }
    }

    /**
     * Turns a list of nodes into node flags: "node" grants it, "-node" negates it when negate is
     * true (otherwise negated entries are skipped). Later entries win over earlier ones.
     */
    fun calculatePermissions(permissions: MutableList<String>, negate: Boolean): ConcurrentHashMap<String, Boolean> {
        val toReturn = ConcurrentHashMap<String, Boolean>()

        for (entry in permissions) {
            // Prompts split on "," without trimming, so "a, b" gives " b".
            val permission = entry.trim()
            if (permission.isEmpty()) {
                continue
            }

            if (permission.startsWith("-")) {
                if (negate && permission.length > 1) {
                    toReturn[permission.substring(1)] = false
                }
            } else {
                toReturn[permission] = true
            }
        }

        return toReturn
    }

    /**
     * Maps the name both ways, dropping the UUID's previous name; returns that previous name.
     */
    private fun store(uuid: UUID, name: String): String? {
        val previous = names.put(uuid, name)

        if (previous != null && previous != name) {
            ids.remove(previous.lowercase(Locale.getDefault()), uuid)
        }

        ids[name.lowercase(Locale.getDefault())] = uuid
        return previous
    }

    companion object {
        @JvmField
        val CONSOLE_UUID: UUID = UUID(0L, 0L)
    }

}
