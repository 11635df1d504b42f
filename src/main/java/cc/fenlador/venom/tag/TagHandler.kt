/*
 * Keeps tags in memory. The cache is filled once from the repository when the handler is built,
 * and the registered TagListener later puts packet copies into it. Lookups go by the id lowercased
 * with the default locale.
 */
package cc.fenlador.venom.tag

import cc.fenlador.venom.VenomAPI
import cc.fenlador.venom.tag.data.Tag
import cc.fenlador.venom.tag.listener.TagListener
import cc.fenlador.venom.tag.repository.TagRepository
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

class TagHandler(private val instance: VenomAPI) {

    /**
     * Declared before cache, because the cache's initializer pulls from this repository.
     */
    val repository = TagRepository(instance)

    /**
     * Keyed by the lowercased id.
     */
    val cache: MutableMap<String, Tag> = ConcurrentHashMap(repository.pull())

    init {
        instance.databaseHandler.symbiote.addListener(TagListener(instance))
    }

    fun findById(id: String): Tag? {
        return cache[id.lowercase(Locale.getDefault())]
    }

}
