/*
 * Offers every other cached rank as a toggle for this rank's inherits list, which stores rank ids.
 * Clicking adds or removes that id in memory. For a rank already in the cache, the change is then
 * written to the repository and announced with a RANK_UPDATE packet on an async task.
 */
package cc.fenlador.venom.rank.menu.edit

import cc.fenlador.proton.menu.Button
import cc.fenlador.proton.menu.buttons.BackButton
import cc.fenlador.proton.menu.pagination.PaginatedMenu
import cc.fenlador.symbiote.Symbiote
import cc.fenlador.venom.Venom
import cc.fenlador.venom.rank.data.Rank
import cc.fenlador.venom.rank.menu.RankEditMenu
import org.bukkit.Bukkit
import org.bukkit.Material
import org.bukkit.entity.Player
import org.bukkit.event.inventory.ClickType

class RankInheritsMenu(private val rank: Rank) : PaginatedMenu() {
    override fun getPrePaginatedTitle(player: Player?): String {
        return "Inherits"
    }

    override fun getAllPagesButtons(player: Player?): MutableMap<Int, Button> {
        val toReturn = HashMap<Int, Button>()

        // Excluding the rank's own id keeps it out of its own list. The rest sort by ascending
        // priority, so with priorities 5, 1 and 3 the buttons appear in the order 1, 3, 5 at
        // indices 0, 1, 2.
        Venom.instance.api.rankHandler.cache.values.filter { it.id != rank.id }.sortedBy { it.priority }.forEach { inherit ->
            toReturn[toReturn.size] = object: Button() {
                override fun getName(player: Player?): String {
                    return inherit.displayName
                }

                override fun getMaterial(player: Player?): Material {
                    return Material.WOOL
                }

                override fun getDescription(player: Player?): MutableList<String?> {
                    return ArrayList()
                }

                // Membership is checked by id before adding, so this button never adds the same id
                // twice.
                override fun clicked(player: Player?, slot: Int, clickType: ClickType?) {
                    if (!rank.inherits.contains(inherit.id)) {
                        rank.inherits.add(inherit.id)
                    } else {
                        rank.inherits.remove(inherit.id)
                    }

                    // A new rank, not cached yet, is stored only by its finish button.
                    if (!Venom.instance.api.rankHandler.cache.containsKey(rank.id.lowercase())) return

                    // The repository write comes first, then the packet, both off the main thread.
                    Bukkit.getServer().scheduler.runTaskAsynchronously(Venom.instance) {
                        Venom.instance.api.rankHandler.repository.update(rank)
                        Venom.instance.api.databaseHandler.symbiote.sendPacket(Symbiote("RANK_UPDATE", rank))
                    }
                }
            }
        }

        return toReturn
    }

    override fun getGlobalButtons(player: Player?): MutableMap<Int, Button> {
        val toReturn = HashMap<Int, Button>()
        toReturn[4] = BackButton(menu = RankEditMenu(rank))
        return toReturn
    }
}
