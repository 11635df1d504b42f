/*
 * Resolves a source string to profile data, refusing to run on the primary server thread because
 * the lookups may reach the database or a remote service. getProfileQuery tries the profile
 * handler's name lookup, then maps the source to a UUID and fetches the stored profile.
 * getMojangProfileQuery tries online players first, then ids and names the handler knows, then a
 * Mojang lookup. It marks only that last result with false.
 */
package cc.fenlador.venom.profile.util

import cc.fenlador.venom.Venom
import cc.fenlador.venom.profile.data.Profile
import cc.fenlador.venom.profile.mojang.MojangProfile
import cc.fenlador.venom.util.MojangUtil
import cc.fenlador.venom.util.PlayerUtil
import org.bukkit.Bukkit
import java.util.UUID

object ProfileUtil {

    @JvmStatic
    fun getProfileQuery(source: String): Profile? {
        // Checked before any lookup, so callers must invoke this from an async task.
        if (Bukkit.isPrimaryThread()) {
            throw IllegalStateException("Cannot query profile on main thread.")
        }

        val queried = Venom.instance.api.profileHandler.findByName(source)
        if (queried != null) {
            return queried
        }

        // Reached only when the name lookup misses; a null from either step yields null.
        val uuid = Venom.instance.api.profileHandler.findId(source)
        if (uuid != null) {
            return Venom.instance.api.profileHandler.repository.findById(uuid)
        }

        return null
    }

    @JvmStatic
    fun getMojangProfileQuery(source: String): MojangProfile? {
        if (Bukkit.isPrimaryThread()) {
            throw IllegalStateException("Cannot query mojang profile on main thread.")
        }

        // Matches online players only, so their live name is used and the display name is built
        // without a server argument.
        val player = Bukkit.getServer().getPlayer(source)
        if (player != null) {
            return MojangProfile(
                player.uniqueId,
                player.name,
                PlayerUtil.getDisplayName(player.uniqueId, player.name),
                true
            )
        }

        // Example: for an offline name the handler knows, the UUID and stored name come from the
        // handler, and the display name is computed for this server.
        val uuid = Venom.instance.api.profileHandler.findId(source)
        if (uuid != null) {
            val name = Venom.instance.api.profileHandler.findName(uuid)
            return MojangProfile(
                uuid,
                name,
                PlayerUtil.getDisplayName(uuid, name, Venom.instance.serverHandler.server),
                true
            )
        }

        // Last resort; the pair holds the UUID first and the name second.
        val request = MojangUtil.getUsernameAndUuid(source)
        if (request != null) {
            return MojangProfile(
                request.first,
                request.second,
                PlayerUtil.getDisplayName(request.first, request.second, Venom.instance.serverHandler.server),
                false
            )
        }

        return null
    }
}
