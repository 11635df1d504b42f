/*
 * Keeps the local rank cache in step with RANK_DELETE and RANK_UPDATE packets received through the
 * Parasite-annotated handlers, then fires the matching Bukkit rank event. Cache keys are
 * lower-cased ids, and callEvent moves each event onto the main thread when a packet arrives on
 * another thread.
 */
package cc.fenlador.venom.rank.listener

import cc.fenlador.symbiote.parasite.Parasite
import cc.fenlador.symbiote.parasite.ParasiteListener
import cc.fenlador.venom.Venom
import cc.fenlador.venom.VenomAPI
import cc.fenlador.venom.rank.data.Rank
import cc.fenlador.venom.rank.event.RankCreateEvent
import cc.fenlador.venom.rank.event.RankDeleteEvent
import cc.fenlador.venom.rank.event.RankUpdateEvent
import com.google.gson.JsonObject
import org.bukkit.Bukkit
import org.bukkit.event.Event

class RankListener(private val instance: VenomAPI) : ParasiteListener {

    @Parasite(id="RANK_DELETE")
    fun onRankDelete(data: JsonObject) {
        // The lower-cased id is the cache key; removed is null when no cached rank matched, which
        // triggers the rebuild from packet data below.
        val removed = instance.rankHandler.cache.remove(
            data["_id"].asString.toLowerCase()
        )

        // The deleting server has already dropped the rank from its cache, so the packet's copy
        // stands in for it there.
        callEvent(RankDeleteEvent(removed ?: instance.gson.fromJson(data, Rank::class.java)))
    }

    @Parasite(id="RANK_UPDATE")
    fun onRankUpdate(data: JsonObject) {
        val rank = instance.rankHandler.findById(data["_id"].asString)
        val parsed = instance.gson.fromJson(data, Rank::class.java)

        // A null lookup chooses creation: the parsed rank is inserted and RankCreateEvent fires
        // instead of RankUpdateEvent.
        if (rank == null) {
            instance.rankHandler.cache[data["_id"].asString.toLowerCase()] = parsed
            callEvent(RankCreateEvent(parsed))
        } else {
            // The parsed object replaces the cached instance rather than merging into it, so
            // fields absent from the packet are lost.
            instance.rankHandler.cache.replace(
                data["_id"].asString.toLowerCase(),
                parsed
            )
            callEvent(RankUpdateEvent(parsed))
        }
    }

    /**
     * The rank events are synchronous, so they are fired on the main thread.
     */
    private fun callEvent(event: Event) {
        if (Bukkit.isPrimaryThread()) {
            Bukkit.getServer().pluginManager.callEvent(event)
        } else {
            // runTask defers the call to a later tick, so the packet handler returns before any
            // listener runs.
            Bukkit.getServer().scheduler.runTask(Venom.instance, Runnable {
                Bukkit.getServer().pluginManager.callEvent(event)
            })
        }
    }

}
