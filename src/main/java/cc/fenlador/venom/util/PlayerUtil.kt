/*
 * Static helpers for player lookups that delegate to VenomAPI handlers. UUID and name lookups go
 * to the profile handler with no thread check. The display-name overloads go to the grant handler
 * and refuse to run on the Bukkit primary thread. Overloads without a Server fill in the current
 * server from Venom.instance.serverHandler and forward to the overload that does take one.
 */
package cc.fenlador.venom.util

import cc.fenlador.venom.Venom
import cc.fenlador.venom.VenomAPI
import cc.fenlador.venom.grant.data.Grant
import cc.fenlador.venom.network.data.Server
import org.bukkit.Bukkit
import java.util.UUID

object PlayerUtil {

    @JvmStatic fun getUuid(name: String): UUID? {
        return VenomAPI.instance.profileHandler.findId(name)
    }

    @JvmStatic fun getName(uuid: UUID): String {
        return VenomAPI.instance.profileHandler.findName(uuid)
    }

    @JvmStatic fun getDisplayName(uuid: UUID): String {
        // Forwarding to the Server overload means the primary-thread check still applies here.
        return this.getDisplayName(uuid, Venom.instance.serverHandler.server)
    }

    @JvmStatic fun getDisplayName(uuid: UUID, server: Server): String {
        if (Bukkit.isPrimaryThread()) {
            throw IllegalStateException("Cannot query display name on main thread.")
        }

        return VenomAPI.instance.grantHandler.findDisplayName(uuid, server)
    }

    @JvmStatic fun getDisplayName(uuid: UUID, name: String): String {
        return this.getDisplayName(uuid, name, Venom.instance.serverHandler.server)
    }

    @JvmStatic fun getDisplayName(uuid: UUID, name: String, server: Server): String {
        if (Bukkit.isPrimaryThread()) {
            throw IllegalStateException("Cannot query display name on main thread.")
        }

        return VenomAPI.instance.grantHandler.findDisplayName(uuid, name, server)
    }

    /**
     * Takes no UUID; the name, server and caller-supplied grants go straight to the grant handler.
     */
    @JvmStatic fun getDisplayName(name: String, server: Server, grants: Set<Grant>): String {
        if (Bukkit.isPrimaryThread()) {
            throw IllegalStateException("Cannot query display name on main thread.")
        }

        return VenomAPI.instance.grantHandler.findDisplayName(name, server, grants)
    }

}
