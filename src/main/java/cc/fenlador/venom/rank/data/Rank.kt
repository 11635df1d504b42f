/*
 * Holds one rank's stored data: id, color, prefix, priority, inherited rank ids, permissions,
 * metadata flags and the punishment types that need evidence. Gson stores the id under the "_id"
 * field. Every boolean flag below is derived from the metadata set, so changing that set is what
 * changes the flags.
 */
package cc.fenlador.venom.rank.data

import cc.fenlador.venom.punishment.data.Punishment
import com.google.gson.annotations.SerializedName

class Rank(@field:SerializedName(value = "_id") var id: String) {

    var color = "§f"
    var prefix = ""
    var priority = 0
    var inherits = hashSetOf<String>()
    var metadata = hashSetOf<Metadata>()
    var permissions = hashSetOf<String>()
    var evidenceRequired = hashSetOf<Punishment.Type>()

    val isStaff: Boolean
        get() = metadata.contains(Metadata.STAFF)

    val isHidden: Boolean
        get() = metadata.contains(Metadata.HIDDEN)

    val isDonator: Boolean
        get() = metadata.contains(Metadata.DONATOR)

    val isSubscription: Boolean
        get() = metadata.contains(Metadata.SUBSCRIPTION)

    val isDefault: Boolean
        get() = metadata.contains(Metadata.DEFAULT)

    val isVPNBypass: Boolean
        get() = metadata.contains(Metadata.VPN_BYPASS)

    /**
     * Builds a rank with one metadata flag already set.
     */
    constructor(id: String, metadata: Metadata) : this(id) {
        this.metadata.add(metadata)
    }

    fun hasMetadata(metadata: Metadata) = this.metadata.contains(metadata)
    /**
     * Prefixes the color and turns every & into §. A color of "&c" with the id "Admin" gives
     * "§cAdmin", and any & in the id is converted too.
     */
    val displayName: String get() = (this.color + this.id).replace("&", "§")

    fun isEvidenceRequired(type: Punishment.Type): Boolean {
        return this.evidenceRequired.contains(type)
    }

    enum class Metadata(val displayName: String, val icon: String) {

        DEFAULT("Default", "COMPASS"),
        DONATOR("Donator", "EMERALD"),
        SUBSCRIPTION("Subscription", "EXP_BOTTLE"),
        STAFF("Staff", "BEACON"),
        VPN_BYPASS("VPN Bypass", "PAINTING"),
        HIDDEN("Hidden", "IRON_DOOR")

    }

    companion object {
        const val UPDATE_ID = "RANK_UPDATE"
        const val DELETE_ID = "RANK_DELETE"
    }

}
