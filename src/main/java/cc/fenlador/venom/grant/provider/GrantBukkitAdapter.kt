/*
 * Implements GrantProvider by sending all three callbacks through refresh. Apply and remove also
 * fire a GrantApplyEvent or GrantRemoveEvent built for the player, while a change fires only the
 * shared permission update.
 */
package cc.fenlador.venom.grant.provider

import cc.fenlador.venom.Venom
import cc.fenlador.venom.grant.data.Grant
import cc.fenlador.venom.grant.event.GrantApplyEvent
import cc.fenlador.venom.grant.event.GrantRemoveEvent
import cc.fenlador.venom.permission.data.VPermissible
import cc.fenlador.venom.permission.event.PermissionUpdateEvent
import org.bukkit.entity.Player
import org.bukkit.event.Event
import java.util.UUID

/**
 * Applies grant changes to a player online on this server: their permissions and display name
 * are recomputed and the events fired, on the main thread.
 */
class GrantBukkitAdapter(private val instance: Venom) : GrantProvider {

    override fun onGrantApply(uuid: UUID, grant: Grant) {
        refresh(uuid) { GrantApplyEvent(it, grant) }
    }

    override fun onGrantChange(uuid: UUID, grant: Grant) {
        refresh(uuid, null)
    }

    override fun onGrantRemove(uuid: UUID, grant: Grant) {
        refresh(uuid) { GrantRemoveEvent(it, grant) }
    }

    /**
     * event is a factory and not an event, because the Player exists only inside the task. Inside
     * the task, the order is: permissions recalculated, display name reset for this server, then
     * the grant event, then PermissionUpdateEvent last, so both events see the new state.
     */
    private fun refresh(uuid: UUID, event: ((Player) -> Event)?) {
        instance.server.scheduler.runTask(instance, Runnable {
            // Players on other servers are refreshed there.
            val player = instance.server.getPlayer(uuid) ?: return@Runnable

            val permissible = instance.permissionHandler.getPermissible(player)
            if (permissible is VPermissible) {
                permissible.calculate(true)
            }

            player.displayName = instance.api.grantHandler.findDisplayName(uuid, player.name, instance.serverHandler.server)

            if (event != null) {
                instance.server.pluginManager.callEvent(event(player))
            }

            instance.server.pluginManager.callEvent(PermissionUpdateEvent(player))
        })
    }

}
