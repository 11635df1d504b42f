/*
 * Shows each rank metadata flag as a toggle whose icon comes from the flag and whose name is green
 * when the rank has it and red otherwise. Clicking flips the flag in the rank's metadata
 * collection. A cached rank is then saved to the repository and a RANK_UPDATE packet sent on an
 * async task.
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
import org.bukkit.ChatColor
import org.bukkit.Material
import org.bukkit.entity.Player
import org.bukkit.event.inventory.ClickType

class RankMetadataMenu(private val rank: Rank) : PaginatedMenu() {
    override fun getPrePaginatedTitle(player: Player?): String {
        return "Metadata"
    }

    override fun getAllPagesButtons(player: Player?): MutableMap<Int, Button> {
        val toReturn = HashMap<Int, Button>()

        Rank.Metadata.values().forEach { value ->
            toReturn[toReturn.size] = object: Button() {
                override fun getName(player: Player?): String {
                    // The rank is read each time the name is requested, unlike the evidence menu's
                    // snapshot, so the colour follows the current metadata.
                    return "${if (rank.hasMetadata(value)) ChatColor.GREEN else ChatColor.RED}${ChatColor.BOLD}${value.displayName}"
                }

                override fun getMaterial(player: Player?): Material {
                    // The icon string must exactly match a Material constant name, or valueOf
                    // throws IllegalArgumentException.
                    return Material.valueOf(value.icon)
                }

                override fun getDescription(player: Player?): MutableList<String?> {
                    return ArrayList()
                }

                override fun clicked(player: Player, slot: Int, clickType: ClickType?) {
                    if (!rank.metadata.contains(value)) {
                        rank.metadata.add(value)
                    } else {
                        rank.metadata.remove(value)
                    }

                    // A new rank, not cached yet, is stored only by its finish button.
                    if (!Venom.instance.api.rankHandler.cache.containsKey(rank.id.lowercase())) return

                    // The change is saved and announced only for cached ranks, in that order, off
                    // the main thread.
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
        // Back returns to the editor of the same rank.
        toReturn[4] = BackButton(menu = RankEditMenu(rank))
        return toReturn
    }
}
