/*
 * Handles PERMISSION_UPDATE messages by adding or removing one node on a loaded profile. If the
 * owning player is online with a VPermissible, it then rebuilds that player's whole map and fires
 * PermissionUpdateEvent. The message needs "_id", "remove" and "permission" fields.
 */
package cc.fenlador.venom.permission.parasite

import cc.fenlador.symbiote.parasite.Parasite
import cc.fenlador.symbiote.parasite.ParasiteListener
import cc.fenlador.venom.Venom
import cc.fenlador.venom.permission.data.VPermissible
import cc.fenlador.venom.permission.event.PermissionUpdateEvent
import com.google.gson.JsonObject
import java.util.UUID

class PermissionParasiteListener(private val instance: Venom) : ParasiteListener {
    @Parasite(id = "PERMISSION_UPDATE")
    fun onPermissionUpdate(data: JsonObject) {
        // A profile that is not loaded here is skipped, so the message changes nothing on this
        // server.
        val profile = instance.api.profileHandler.findById(UUID.fromString(data["_id"].asString)) ?: return
        val remove = data["remove"].asBoolean
        val perm = data["permission"].asString

        if (remove) {
            profile.permissions.remove(perm)
        } else {
            // Checked first so that a repeated add message does not store the node twice.
            if (!profile.permissions.contains(perm)) {
                profile.permissions.add(perm)
            }
        }

        // The profile is already changed even when the player is offline and the rest is skipped.
        val player = instance.server.getPlayer(profile.id) ?: return
        val permissible = instance.permissionHandler.getPermissible(player)

        if (permissible !is VPermissible) {
            return
        }

        // Recomputed from the ranks and the changed profile, so a "-node" negates the node and a
        // removed node falls back to what the ranks give.
        permissible.calculate(true)
        // The event is scheduled on the server's main thread for a later tick, so listeners run
        // there rather than on the thread that called this handler.
        instance.server.scheduler.runTask(instance, Runnable {
            instance.server.pluginManager.callEvent(PermissionUpdateEvent(player))
        })
    }

}
