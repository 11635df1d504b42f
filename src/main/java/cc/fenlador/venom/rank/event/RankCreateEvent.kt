/*
 * Bukkit event carrying a Rank, fired by RankListener when an update packet names a rank not yet
 * cached.
 */
package cc.fenlador.venom.rank.event

import cc.fenlador.venom.rank.data.Rank
import org.bukkit.event.Event
import org.bukkit.event.HandlerList

class RankCreateEvent(val rank: Rank) : Event() {

    /**
     * Handlers list used by Bukkit
     */
    companion object {
        @JvmStatic val handlerList = HandlerList()
    }

    override fun getHandlers(): HandlerList {
        return RankCreateEvent.handlerList
    }

}
