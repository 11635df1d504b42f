package cc.fenlador.venom.grant

import cc.fenlador.symbiote.Symbiote
import cc.fenlador.venom.Venom
import cc.fenlador.venom.VenomAPI
import cc.fenlador.venom.grant.data.Grant
import cc.fenlador.venom.grant.event.GrantExpireEvent
import cc.fenlador.venom.grant.listener.GrantListener
import cc.fenlador.venom.grant.provider.GrantProvider
import cc.fenlador.venom.grant.repository.GrantRepository
import cc.fenlador.venom.network.data.Server
import cc.fenlador.venom.rank.data.Rank
import org.bukkit.Bukkit
import java.util.Optional
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Built before the network and profile handlers, so those are only reached from methods, never
 * from the constructor.
 */
class GrantHandler(private val instance: VenomAPI) {

    /**
     * Grants of the players loaded on this server, filled at pre-login and dropped at quit.
     */
    val active: MutableMap<UUID, MutableList<Grant>> = ConcurrentHashMap()

    /**
     * Rank ids, so a rank edited after the grant still shows its current colour and prefix.
     */
    val global: MutableMap<UUID, String> = ConcurrentHashMap()
    private val scoped: MutableMap<UUID, String> = ConcurrentHashMap()
    private val subscription: MutableMap<UUID, String> = ConcurrentHashMap()

    val repository = GrantRepository(instance)

    var provider: GrantProvider? = null

    /**
     * Ends the timed grants of online players whose time has run out.
     */
    val expiryService = Runnable {
        // Players who left keep no computed ranks.
        global.keys.retainAll(active.keys)
        scoped.keys.retainAll(active.keys)
        subscription.keys.retainAll(active.keys)

        for (player in Bukkit.getOnlinePlayers()) {
            val uuid = player.uniqueId
            val grants = active[uuid] ?: continue
            val expired = synchronized(grants) {
                grants.filter { !it.isRemoved && it.isExpired }.distinctBy { it.id }
            }

            if (expired.isEmpty()) {
                continue
            }

            synchronized(grants) {
                grants.removeIf { grant -> expired.any { it.id == grant.id } }
            }

            val server = instance.networkHandler.server ?: instance.networkHandler.findServer(uuid) ?: continue
            val remaining = synchronized(grants) { grants.toList() }

            setGlobal(uuid, server, remaining)
            setScoped(uuid, server, remaining)
            setSubscription(uuid, remaining)

            for (grant in expired) {
                Bukkit.getScheduler().runTask(Venom.instance, Runnable {
                    Bukkit.getPluginManager().callEvent(GrantExpireEvent(player, grant))
                })
                findProvider().ifPresent { it.onGrantRemove(uuid, grant) }
            }
        }
    }

    init {
        instance.databaseHandler.symbiote.addListener(GrantListener(instance))
    }

    fun findProvider(): Optional<GrantProvider> {
        return Optional.ofNullable(provider)
    }

    /**
     * The highest-priority active global rank that is not a subscription.
     */
    fun setGlobal(uuid: UUID, server: Server, grants: Collection<Grant>) {
        update(global, uuid, findHighest(grants.filter { it.isActiveOn(server) && it.isGlobal && !it.isSubscription }))
    }

    /**
     * The highest-priority active rank scoped to the given server that is not a subscription.
     */
    fun setScoped(uuid: UUID, server: Server, grants: Collection<Grant>) {
        update(scoped, uuid, findHighest(grants.filter { it.isActiveOn(server) && it.isScoped && !it.isSubscription }))
    }

    fun setSubscription(uuid: UUID, grants: Collection<Grant>) {
        update(subscription, uuid, findHighest(grants.filter { it.isActive && it.isSubscription }))
    }

    /**
     * The active grant behind the player's subscription: of the highest-priority subscription
     * rank, the one with the most time left.
     */
    fun findSubscriptionGrant(uuid: UUID, grants: Collection<Grant>): Grant? {
        val rank = findSubscription(uuid)

        return grants.filter { it.isActive && it.isSubscription }
            .filter { rank == null || it.rank.equals(rank.id, true) }
            .sortedWith(compareBy<Grant> { instance.rankHandler.findById(it.rank)?.priority ?: 0 }.thenBy { it.remaining })
            .lastOrNull()
    }

    /**
     * From the ranks computed for a loaded player: the higher of their global and scoped rank,
     * else the default rank.
     */
    fun findBestRank(uuid: UUID): Rank {
        return listOfNotNull(findGlobalRank(uuid), findScopedRank(uuid)).maxByOrNull { it.priority }
            ?: findDefaultRank()
    }

    /**
     * From the given grants: the highest-priority non-subscription rank active on the server,
     * else the default rank.
     */
    fun findBestRank(grants: Collection<Grant>, server: Server): Rank {
        return grants.filter { it.isActiveOn(server) && !it.isSubscription }
            .mapNotNull { instance.rankHandler.findById(it.rank) }
            .maxByOrNull { it.priority }
            ?: findDefaultRank()
    }

    fun findSubscription(uuid: UUID): Rank? {
        return subscription[uuid]?.let { instance.rankHandler.findById(it) }
    }

    fun findGlobalRank(uuid: UUID): Rank? {
        return global[uuid]?.let { instance.rankHandler.findById(it) }
    }

    fun findScopedRank(uuid: UUID): Rank? {
        return scoped[uuid]?.let { instance.rankHandler.findById(it) }
    }

    /**
     * The name is looked up, so this may query the database.
     */
    fun findDisplayName(uuid: UUID, server: Server): String {
        return findDisplayName(uuid, instance.profileHandler.findName(uuid), server)
    }

    /**
     * A player loaded here uses their computed ranks; anyone else has their stored grants read.
     */
    fun findDisplayName(uuid: UUID, name: String, server: Server): String {
        val rank = if (active.containsKey(uuid)) {
            findBestRank(uuid)
        } else {
            findBestRank(repository.findAllByPlayer(uuid), server)
        }

        return formatName(rank, name)
    }

    fun findDisplayName(name: String, server: Server, grants: Set<Grant>): String {
        return formatName(findBestRank(grants, server), name)
    }

    /**
     * Stores the grant and announces it; each server then applies it through GrantListener.
     */
    fun grant(rank: Rank, target: UUID, sender: UUID, reason: String, scopes: Set<String>, duration: Long): Boolean {
        val grant = Grant(UUID.randomUUID(), target, rank.id, sender)
        grant.reason = reason
        grant.scopes = HashSet(scopes)
        grant.duration = if (duration < 0L) 0L else duration

        if (!repository.update(grant)) {
            return false
        }

        return instance.databaseHandler.symbiote.sendPacket(Symbiote("GRANT_EXECUTE", grant))
    }

    /**
     * Marks the grant removed, stores it and announces it. A grant already removed is refused.
     */
    fun remove(grant: Grant, remover: UUID, reason: String): Boolean {
        if (grant.isRemoved) {
            return false
        }

        grant.removedAt = System.currentTimeMillis()
        grant.removedBy = remover
        grant.removedReason = reason

        if (!repository.update(grant)) {
            // Not stored, so the grant is left as it was.
            grant.removedAt = null
            grant.removedBy = null
            grant.removedReason = null
            return false
        }

        return instance.databaseHandler.symbiote.sendPacket(Symbiote("GRANT_REMOVE", grant))
    }

    /**
     * The Default rank as RANK_UPDATE last left it in the cache; the one loaded at start only
     * where the cache has none.
     */
    private fun findDefaultRank(): Rank {
        return instance.rankHandler.findById("default") ?: instance.rankHandler.defaultRank
    }

    private fun findHighest(grants: Collection<Grant>): Rank? {
        return grants.mapNotNull { instance.rankHandler.findById(it.rank) }.maxByOrNull { it.priority }
    }

    private fun update(map: MutableMap<UUID, String>, uuid: UUID, rank: Rank?) {
        if (rank == null) {
            map.remove(uuid)
        } else {
            map[uuid] = rank.id
        }
    }

    private fun formatName(rank: Rank, name: String): String {
        return rank.color.replace("&", "§") + name
    }

}
