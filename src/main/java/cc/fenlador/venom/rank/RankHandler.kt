/*
 * Loads every stored rank into an in-memory map, resolves a default rank, and registers a listener
 * for rank changes. Lookups go through the map with lowercased ids.
 */
package cc.fenlador.venom.rank

import cc.fenlador.venom.VenomAPI
import cc.fenlador.venom.rank.data.Rank
import cc.fenlador.venom.rank.listener.RankListener
import cc.fenlador.venom.rank.repository.RankRepository

class RankHandler(private val instance: VenomAPI) {

    val cache = hashMapOf<String, Rank>()
    val repository = RankRepository(instance)
    val defaultRank: Rank

    init {
        cache.putAll(repository.pull())
        // This must follow the putAll, because the default rank is looked up in the filled map.
        defaultRank = loadDefaultRank()

        instance.databaseHandler.symbiote.addListener(RankListener(instance))
    }

    fun findById(id: String) = cache[id.lowercase()]

    private fun loadDefaultRank(): Rank {
        if (cache.containsKey("default")) {
            return cache["default"]!!
        }

        val toReturn = Rank("Default")

        // The new rank is cached only if the save succeeds; if it fails, the rank is still
        // returned.
        if (repository.update(toReturn)) {
            cache[toReturn.id.lowercase()] = toReturn
        }

        return toReturn
    }

    companion object {
        const val UPDATE_ID = "RANK_UPDATE"
        const val DELETE_ID = "RANK_DELETE"
    }

}
