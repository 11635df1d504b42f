/*
 * Handles GRANT_EXECUTE and GRANT_REMOVE JSON messages. Each parses the target UUID and acts only
 * when that player has an entry in the grant handler's active map. It then updates the stored
 * grant list and reapplies the matching rank kind (scoped, global or subscription) with the server
 * found for the player. Finally it notifies any grant provider.
 */
package cc.fenlador.venom.grant.listener

import cc.fenlador.symbiote.parasite.Parasite
import cc.fenlador.symbiote.parasite.ParasiteListener
import cc.fenlador.venom.VenomAPI
import cc.fenlador.venom.grant.data.Grant
import com.google.gson.JsonObject
import java.util.UUID

class GrantListener(private val instance: VenomAPI) : ParasiteListener {

    @Parasite(id = "GRANT_EXECUTE")
    fun onGrantExecute(data: JsonObject) {
        // The data must hold a "target" string in UUID form; a missing or malformed value throws
        // before any state changes.
        val target = UUID.fromString(data["target"].asString)

        // Players with no active entry are ignored entirely.
        if (instance.grantHandler.active.containsKey(target)) {
            val grant = instance.gson.fromJson(data, Grant::class.java)
            instance.grantHandler.active[target]!!.add(grant)

            // An unknown rank id stops here, after the grant has already been stored.
            val rank = instance.rankHandler.findById(grant.rank) ?: return
            instance.grantHandler.findProvider().ifPresent {it.onGrantApply(target, grant)}

            // Only apply if the new rank outranks the player's current rank of the same kind
            if (rank.priority < ((if (grant.isGlobal) (if (rank.isSubscription) instance.grantHandler.findSubscription(target) else instance.grantHandler.findGlobalRank(target)) else instance.grantHandler.findScopedRank(target))?.priority ?: 0)) {
                // For example, priority 5 against a current rank of 10 returns here. Equal
                // priority proceeds. With no current rank the comparison is against 0.
                return
            }

            val grants = instance.grantHandler.active[target] ?: ArrayList<Grant>()
            // This uses networkHandler.server when it is non-null, and otherwise looks up the
            // target's server.
            val server = instance.networkHandler.server ?: instance.networkHandler.findServer(target)

            if (server == null) {
                println("Tried to update rank for $target but user not online?")
                return
            }

            if (grant.isGlobal) {
                if (rank.isSubscription) {
                    instance.grantHandler.setSubscription(target, grants)
                } else {
                    instance.grantHandler.setGlobal(target, server, grants)
                }
            } else {
                instance.grantHandler.setScoped(target, server, grants)
            }

            if (!grant.isPermanent) {
                // The grant was already added above, so the contains check keeps it from being
                // stored twice.
                instance.grantHandler.active.putIfAbsent(target, ArrayList())
                instance.grantHandler.active[target]!!.let { if (!it.contains(grant)) it.add(grant) }
            }

            instance.grantHandler.findProvider().ifPresent {it.onGrantChange(target, grant)}
        }
    }

    @Parasite(id = "GRANT_REMOVE")
    fun onGrantRemove(data: JsonObject) {
        val target = UUID.fromString(data["target"].asString)

        if (instance.grantHandler.active.containsKey(target)) {
            val grant = instance.gson.fromJson(data, Grant::class.java)

            // Replace the stored copy with the updated grant
            instance.grantHandler.active[target]!!.removeIf { it.id == grant.id }
            // Removing by id first leaves one copy per id, even when no earlier copy existed.
            instance.grantHandler.active[target]!!.add(grant)

            val grants = instance.grantHandler.active[target]!!
            val server = instance.networkHandler.server ?: instance.networkHandler.findServer(target)

            if (server == null) {
                println("Tried to update rank for $target but user not online?")
                return
            }

            // Scoped is checked before global, and here the subscription flag is read from the
            // grant, not the rank. A grant that is neither scoped nor global only reaches the
            // provider callback.
            if (grant.isScoped) {
                instance.grantHandler.setScoped(target, server, grants)
            } else if (grant.isGlobal) {

                if (grant.isSubscription) {
                    instance.grantHandler.setSubscription(target, grants)
                } else {
                    instance.grantHandler.setGlobal(target, server, grants)
                }
            }

            instance.grantHandler.findProvider().ifPresent {it.onGrantRemove(target, grant)}
        }
    }
}
