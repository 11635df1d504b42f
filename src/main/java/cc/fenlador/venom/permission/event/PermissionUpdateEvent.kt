/*
 * Bukkit event carrying the player whose permissions were just recomputed; the static
 * getHandlerList beside getHandlers is what Bukkit's event registration looks up.
 */
package cc.fenlador.venom.permission.event

import org.bukkit.entity.Player
import org.bukkit.event.Event
import org.bukkit.event.HandlerList

class PermissionUpdateEvent(val player: Player) : Event() {

    companion object {
        private val handlerList: HandlerList = HandlerList()

        @JvmStatic
        fun getHandlerList(): HandlerList {
            return handlerList
        }
    }

    override fun getHandlers(): HandlerList {
        return handlerList
    }

}
