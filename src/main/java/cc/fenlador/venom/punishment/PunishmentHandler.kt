package cc.fenlador.venom.punishment

import cc.fenlador.symbiote.Symbiote
import cc.fenlador.venom.VenomAPI
import cc.fenlador.venom.punishment.data.Punishment
import cc.fenlador.venom.punishment.repository.PunishmentRepository

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class PunishmentHandler(private val instance: VenomAPI) {

    val repository = PunishmentRepository(instance)

    /**
     * Mutes and ghost mutes of the players online here, filled at pre-login and kept current by
     * the PUNISHMENT packets. Sets are replaced, never changed in place, since chat reads them
     * from other threads.
     */
    val mutes: MutableMap<UUID, MutableSet<Punishment>> = ConcurrentHashMap()

    fun isGhostMuted(uuid: UUID): Boolean {
        val cached = mutes[uuid] ?: return false
        return repository.findMostRecentPunishment(cached, arrayListOf(Punishment.Type.GHOST_MUTE)) != null
    }

    fun punish(type: Punishment.Type, victim: UUID, sender: UUID, reason: String, server: String, duration: Long, silent: Boolean, victimDisplay: String, senderDisplay: String): Punishment {
        return punish(type, victim, arrayListOf(), sender, reason, server, duration, silent, victimDisplay, senderDisplay)
    }

    /**
     * Without a duration the punishment is permanent.
     */
    fun punish(type: Punishment.Type, victim: UUID, identifiers: List<String>, sender: UUID, reason: String, server: String, silent: Boolean, victimDisplay: String, senderDisplay: String): Punishment {
        return punish(type, victim, identifiers, sender, reason, server, 0L, silent, victimDisplay, senderDisplay)
    }

    /**
     * Stores the punishment, then tells every server (this one included) through the symbiote, so
     * each kicks, caches and announces it.
     */
    fun punish(type: Punishment.Type, victim: UUID, identifiers: List<String>, sender: UUID, reason: String, server: String, duration: Long, silent: Boolean, victimDisplay: String, senderDisplay: String): Punishment {
        val punishment = Punishment(UUID.randomUUID(), type, victim, sender)
        punishment.server = server
        punishment.duration = duration
        punishment.reason = reason
        punishment.silent = silent
        punishment.identifiers.addAll(identifiers)

        repository.update(punishment)
        sendPacket(punishment, victimDisplay, senderDisplay)
        return punishment
    }

    /**
     * The packet carries the pardoned punishment, so listeners tell a pardon from a new
     * punishment by isPardoned().
     */
    fun pardon(punishment: Punishment, pardoner: UUID, reason: String, silent: Boolean, victimDisplay: String, senderDisplay: String) {
        punishment.pardoned = System.currentTimeMillis()
        punishment.pardoner = pardoner
        punishment.pardonReason = reason
        punishment.pardonedSilent = silent

        repository.update(punishment)
        sendPacket(punishment, victimDisplay, senderDisplay)
    }

    /**
     * Payload: the punishment's own JSON plus "victimDisplay" and "senderDisplay" (the display of
     * whoever acted: the sender, or the pardoner on a pardon).
     */
    private fun sendPacket(punishment: Punishment, victimDisplay: String, senderDisplay: String) {
        val json = instance.gson.toJsonTree(punishment).asJsonObject
        json.addProperty("victimDisplay", victimDisplay)
        json.addProperty("senderDisplay", senderDisplay)

        instance.databaseHandler.symbiote.sendPacket(Symbiote(Punishment.PACKET_ID, json))
    }

}
