/*
 * Bukkit event carrying a player and an expired grant; getHandlers and the static handlerList
 * share one HandlerList.
 */
package cc.fenlador.venom.grant.event

import cc.fenlador.venom.grant.data.Grant
import org.bukkit.entity.Player
import org.bukkit.event.Event
import org.bukkit.event.HandlerList

class GrantExpireEvent(val player: Player, val grant: Grant) : Event() {

	override fun getHandlers(): HandlerList {
		return handlerList
	}

	companion object {

		@JvmStatic
		val handlerList = HandlerList()

	}

}
