package cc.fenlador.venom.tag.listener

import cc.fenlador.symbiote.parasite.Parasite
import cc.fenlador.symbiote.parasite.ParasiteListener
import cc.fenlador.venom.VenomAPI
import cc.fenlador.venom.tag.data.Tag
import com.google.gson.JsonObject
import java.util.Locale

class TagListener(private val instance: VenomAPI) : ParasiteListener {

    /**
     * A new tag is added and a known one replaced by the packet's copy.
     */
    @Parasite(id = "TAG_UPDATE")
    fun onTagUpdate(data: JsonObject) {
        val tag = instance.gson.fromJson(data, Tag::class.java)
        instance.tagHandler.cache[tag.id.lowercase(Locale.getDefault())] = tag
    }

}
