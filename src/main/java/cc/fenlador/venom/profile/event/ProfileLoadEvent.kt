/*
 * Bukkit event carrying a loaded Profile; it is built as asynchronous, so it must be fired off the
 * main thread.
 */
package cc.fenlador.venom.profile.event

import cc.fenlador.venom.profile.data.Profile
import org.bukkit.event.Event
import org.bukkit.event.HandlerList

class ProfileLoadEvent(val profile: Profile) : Event(true) {
    override fun getHandlers(): HandlerList {
        return handlerList
    }

    companion object {
        @JvmStatic
        val handlerList = HandlerList()
    }
}
