/*
 * Models one punishment record: its type, who received it and who issued it, its timing, and
 * optional pardon details, evidence links and identifiers. Status such as permanent, voided or
 * pardoned is derived on demand from these fields and the clock rather than stored. Type supplies
 * per-type flags and permission node strings. Gson serializes the id under "_id".
 */
package cc.fenlador.venom.punishment.data

import cc.fenlador.venom.profile.ProfileHandler
import com.google.gson.annotations.SerializedName
import java.util.UUID

class Punishment(
    @SerializedName("_id")
    val id: UUID,
    val type: Type,
    val victim: UUID,
    val sender: UUID) {

    companion object {
        const val PACKET_ID = "PUNISHMENT"
    }

    /**
     * Defaults to the moment the object is built, and duration is counted from here.
     */
    var created: Long = System.currentTimeMillis()
    var server: String = "Unknown"
    /**
     * Zero means permanent. Any other value is milliseconds added to created.
     */
    var duration: Long = 0L
    var reason: String = ""
    var pardonReason: String? = null
    var silent: Boolean = true
    var pardonedSilent: Boolean = true
    var pardoned: Long? = null
    var pardoner: UUID? = null
    var evidence: ArrayList<Evidence> = ArrayList()
    var identifiers: ArrayList<String> = ArrayList()

    // Functional 'getters'
    fun isIP(): Boolean {
        // Any stored identifier marks the punishment as IP-based.
        return identifiers.isNotEmpty()
    }

    fun isVoided(): Boolean {
        // Permanent punishments never void. Example: created 1000, duration 500 and now 1600 give
        // 1500 - 1600 = -100, so it is voided.
        return duration != 0L && (created + duration) - System.currentTimeMillis() <= 0L
    }

    fun isPardoned(): Boolean {
        // All three pardon fields must be set, so a pardon time alone does not count.
        return pardoned != null && pardonReason != null && pardoner != null
    }

    fun isPermanent(): Boolean {
        return duration == 0L
    }

    fun getExpiredAt(): Long {
        return created + duration
    }

    fun getRemaining(): Long {
        // For a permanent punishment this is created minus now, so check isPermanent first.
        return (created + duration) - System.currentTimeMillis()
    }

    fun isEvidenceRequired(): Boolean {
        // Evidence is expected only when none is attached, the punishment is not pardoned, and a
        // player rather than the console sent it.
        return evidence.isEmpty() && !isPardoned() && sender != ProfileHandler.CONSOLE_UUID
    }

    enum class Type(val kickOnExecute: Boolean, val context: String, val color: String, val woolData: Int) {

        KICK(true, "kicked", "§a", 5),
        WARN(false, "warned", "§e", 4),
        MUTE(false, "muted", "§6", 1),
        GHOST_MUTE(false, "muted", "§6", 1),
        BAN(true, "banned", "§c", 14),
        BLACKLIST(true, "blacklisted", "§4", 0);

        fun permission(pardon: Boolean): String {
            return "punishment.${if (pardon) "pardon" else "execute"}.${this.name.toLowerCase()}"
        }

        fun permission(pardon: Boolean, ip: Boolean): String {
            // Example: BAN with pardon and ip gives "punishment.pardon.ipban". Without ip it
            // equals the one-argument form, such as "punishment.execute.ban".
            return "punishment.${if (pardon) "pardon" else "execute"}.${if (ip) "ip" else ""}${this.name.toLowerCase()}"
        }

    }

    class Evidence(val url: String, val provider: UUID) {
        /**
         * Set at construction, so each evidence entry records when it was added.
         */
        val provided: Long = System.currentTimeMillis()
    }

}
