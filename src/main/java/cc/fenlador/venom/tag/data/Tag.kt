package cc.fenlador.venom.tag.data

import com.google.gson.annotations.SerializedName

/**
 * Gson reads and writes the id as the document's "_id" field. Prefix and display name hold
 * colour codes already translated to the section sign.
 */
class Tag(@field:SerializedName("_id") val id: String) {

    var prefix = ""
    var priority = 0
    var displayName = ""

    /**
     * Only a tag with both a prefix and a display name is offered to players.
     */
    fun isReadyForProduction(): Boolean {
        return prefix.isNotBlank() && displayName.isNotBlank()
    }

}
