package cc.fenlador.venom.rank.listener

import cc.fenlador.symbiote.parasite.Parasite
import cc.fenlador.symbiote.parasite.ParasiteListener
import cc.fenlador.venom.VenomAPI
import cc.fenlador.venom.rank.data.Rank
import com.google.gson.JsonObject

class RankListener(private val instance: VenomAPI) : ParasiteListener {

    /**
     * Cache keys are the lowercased _id, so removal must lowercase it too.
     */
    @Parasite(id="RANK_DELETE")
    fun onRankDelete(data: JsonObject) {
        instance.rankHandler.cache.remove(
            data["_id"].asString.toLowerCase()
        )
    }

    @Parasite(id="RANK_UPDATE")
    fun onRankUpdate(data: JsonObject) {
        val rank = instance.rankHandler.findById(data["_id"].asString)

        // An unknown id is added and a known one replaced; both store a fresh parse under the
        // lowercased key.
        if (rank == null) {
            instance.rankHandler.cache[data["_id"].asString.toLowerCase()] =
                instance.gson.fromJson(data, Rank::class.java)
        } else {
            instance.rankHandler.cache.replace(
                data["_id"].asString.toLowerCase(),
                instance.gson.fromJson(data, Rank::class.java)
            )
        }
    }

}
