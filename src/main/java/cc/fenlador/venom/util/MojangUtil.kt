/*
 * Looks up Mojang account data over HTTP: a username's UUID, a UUID's skin texture, its current
 * name and its name history. Every public method first throws IllegalStateException when called on
 * the server's primary thread. It then builds a URL from the two base constants and hands it to
 * the private fetch. fetch runs a blocking call through the shared OkHttp client and parses the
 * body with the shared Gson. Any failure there comes back as null, and the caller passes that null
 * on to its own caller.
 */
package cc.fenlador.venom.util

import cc.fenlador.venom.VenomAPI
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.squareup.okhttp.Request
import java.io.IOException
import java.util.UUID

object MojangUtil {

    const val PROFILE_URL = "https://api.mojang.com/users/profiles"
    const val SESSION_URL = "https://sessionserver.mojang.com/session/minecraft/profile"

    @JvmStatic fun getUuid(username: String): UUID? {

        if (VenomAPI.instance.isPrimaryThread()) {
            throw IllegalStateException("Cannot request uuid on main thread.")
        }

        val json = fetch("$PROFILE_URL/minecraft/$username", JsonObject::class.java) ?: return null

        // The profile endpoint gives an undashed 32-character id; the regex splits it 8-4-4-4-12
        // and inserts dashes so UUID.fromString accepts it, e.g.
        // "0123456789abcdef0123456789abcdef" becomes "01234567-89ab-cdef-0123-456789abcdef".
        return UUID.fromString((json.get("id") ?: return null).asString.replaceFirst("(\\w{8})(\\w{4})(\\w{4})(\\w{4})(\\w{12})".toRegex(), "$1-$2-$3-$4-$5"))
    }

    @JvmStatic fun getSkin(uuid: UUID): Pair<String, String>? {
        if (VenomAPI.instance.isPrimaryThread()) {
            throw IllegalStateException("Cannot request skin on main thread.")
        }

        val json = fetch("$SESSION_URL/$uuid", JsonObject::class.java) ?: return null

        if (!json.has("properties")) {
            return null
        }

        val properties = json.get("properties").asJsonArray

        if (properties.size() == 0) {
            return null
        }

        val property = properties.get(0).asJsonObject

        // Only the first property is read, and the pair holds the texture value first and its
        // signature second.
        return property.get("value").asString to property.get("signature").asString
    }

    @JvmStatic fun getUsername(uuid: UUID): String? {

        if (VenomAPI.instance.isPrimaryThread()) {
            throw IllegalStateException("Cannot request username on main thread.")
        }

        val json = fetch("$SESSION_URL/$uuid", JsonObject::class.java) ?: return null

        return json.get("name")?.asString
    }

    @JvmStatic fun getUsernameAndUuid(username: String): Pair<UUID, String>? {
        if (VenomAPI.instance.isPrimaryThread()) {
            throw IllegalStateException("Cannot request username and uuid on main thread.")
        }

        val json = fetch("$PROFILE_URL/minecraft/$username", JsonObject::class.java) ?: return null

        // Uses the same id-to-dashed-UUID conversion as getUuid; a missing id or name makes the
        // whole result null.
        return UUID.fromString((json.get("id") ?: return null).asString.replaceFirst("(\\w{8})(\\w{4})(\\w{4})(\\w{4})(\\w{12})".toRegex(), "$1-$2-$3-$4-$5")) to (json.get("name") ?: return null).asString
    }

    @JvmStatic fun getUsernameHistory(uuid: UUID): Map<String, Long>? {
        if (VenomAPI.instance.isPrimaryThread()) {
            throw IllegalStateException("Cannot request username history on main thread.")
        }

        // Rewriting "users" to "user" and appending the undashed UUID gives ".../user/profiles/<32
        // chars>/names".
        val json = fetch("$PROFILE_URL".replace("users", "user") + "/${uuid.toString().replace("-", "")}/names", JsonArray::class.java) ?: return null

        // Entries lacking the timestamp key map to 0; if a name appears twice, associate keeps the
        // later entry's value.
        return json.map { it.asJsonObject }.associate { it.get("name").asString to (it.get("changedtoAt")?.asLong ?: 0L) } .toMutableMap()
    }

    /**
     * Requests [url] and parses the body as [type]; null when the call or the parse fails, or the
     * body is empty.
     */
    private fun <T> fetch(url: String, type: Class<T>): T? {
        val request = Request.Builder()
                .url(url)
                .build()

        // An IOException from the blocking call becomes null, and the elvis also covers a null
        // result from execute.
        val response = try { VenomAPI.instance.databaseHandler.okHttpClient.newCall(request).execute() } catch (ex: IOException) { return null } ?: return null
        // Reading the body and any Gson parse error both collapse to null.
        return try { VenomAPI.instance.gson.fromJson(response.body().string(), type) } catch (ex: Exception) { null }
    }

}
