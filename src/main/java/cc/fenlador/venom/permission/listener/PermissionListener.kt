/*
 * Swaps each player's permissible for a VPermissible at login and puts back a plain
 * PermissibleBase at quit. Login runs at LOWEST priority so the swap happens before other login
 * handlers check permissions. Quit runs at MONITOR so the other quit handlers still see the
 * computed permissions.
 */
package cc.fenlador.venom.permission.listener

import cc.fenlador.venom.Venom
import cc.fenlador.venom.permission.data.VPermissible
import org.bukkit.event.EventHandler
import org.bukkit.event.EventPriority
import org.bukkit.event.Listener
import org.bukkit.event.player.PlayerLoginEvent
import org.bukkit.event.player.PlayerQuitEvent
import org.bukkit.permissions.PermissibleBase

class PermissionListener(private val instance: Venom) : Listener {

    @EventHandler(priority = EventPriority.LOWEST)
    private fun onPlayerLogin(event: PlayerLoginEvent) {
        instance.permissionHandler.setPermissible(event.player, VPermissible(event.player))
    }

    @EventHandler(priority = EventPriority.MONITOR)
    private fun onPlayerQuit(event: PlayerQuitEvent) {
        instance.permissionHandler.setPermissible(event.player, PermissibleBase(event.player))
    }
}
