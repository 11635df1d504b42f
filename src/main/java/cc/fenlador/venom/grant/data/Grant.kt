package cc.fenlador.venom.grant.data

import cc.fenlador.venom.VenomAPI
import cc.fenlador.venom.network.data.Server
import com.google.gson.annotations.SerializedName
import java.util.UUID

/**
 * Gson reads and writes the id as "_id"; the rank is kept as the rank's id under "rank", so a
 * renamed or deleted rank leaves the grant voided rather than broken.
 */
class Grant(
    @SerializedName("_id")
    val id: UUID,
    val target: UUID,
    val rank: String,
    val sender: UUID) {

    var reason: String = ""
    /**
     * Ids of the servers the grant applies on; empty means every server.
     */
    var scopes: HashSet<String> = hashSetOf()
    var createdAt: Long = System.currentTimeMillis()
    /**
     * Zero (or less) means permanent.
     */
    var duration: Long = 0L
    var removedAt: Long? = null
    var removedBy: UUID? = null
    var removedReason: String? = null

    val isPermanent: Boolean
        get() = duration <= 0L

    val expiresAt: Long
        get() = createdAt + duration

    /**
     * Time left before a timed grant ends; negative once it has ended, and meaningless for a
     * permanent one.
     */
    val remaining: Long
        get() = expiresAt - System.currentTimeMillis()

    val isExpired: Boolean
        get() = !isPermanent && remaining <= 0L

    val isRemoved: Boolean
        get() = removedAt != null

    /**
     * The rank this grant gives no longer exists.
     */
    val isVoided: Boolean
        get() = VenomAPI.instance.rankHandler.findById(rank) == null

    val isActive: Boolean
        get() = !isRemoved && !isExpired

    val isGlobal: Boolean
        get() = scopes.isEmpty()

    val isScoped: Boolean
        get() = scopes.isNotEmpty()

    val isSubscription: Boolean
        get() = VenomAPI.instance.rankHandler.findById(rank)?.isSubscription ?: false

    /**
     * Active, and either global or scoped to the given server.
     */
    fun isActiveOn(server: Server): Boolean {
        return isActive && (isGlobal || scopes.any { it.equals(server.id, true) })
    }

}
