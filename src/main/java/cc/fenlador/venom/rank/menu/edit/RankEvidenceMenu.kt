/*
 * Lists every punishment type as a wool toggle that adds it to or removes it from the rank's set
 * of types requiring evidence. Each click changes the rank in memory. If the rank is already
 * cached, the repository is then updated and a RANK_UPDATE packet sent on an async task; an
 * uncached rank is not stored here. The back button returns to the editor of the same rank.
 */
package cc.fenlador.venom.rank.menu.edit

import cc.fenlador.proton.menu.Button
import cc.fenlador.proton.menu.buttons.BackButton
import cc.fenlador.proton.menu.pagination.PaginatedMenu
import cc.fenlador.symbiote.Symbiote
import cc.fenlador.venom.Venom
import cc.fenlador.venom.punishment.data.Punishment
import cc.fenlador.venom.rank.data.Rank
import cc.fenlador.venom.rank.menu.RankEditMenu
import org.apache.commons.lang.StringUtils
import org.bukkit.Bukkit
import org.bukkit.ChatColor
import org.bukkit.DyeColor
import org.bukkit.Material
import org.bukkit.entity.Player
import org.bukkit.event.inventory.ClickType

class RankEvidenceMenu(private val rank: Rank) : PaginatedMenu() {
    override fun getPrePaginatedTitle(player: Player?): String {
        return "Proof Meta's"
    }

    override fun getAllPagesButtons(player: Player?): MutableMap<Int, Button> {
        val toReturn = HashMap<Int, Button>()

        // There is one button per enum constant, in declaration order; a constant named SOME_TYPE
        // is labelled "Some type".
        Punishment.Type.values().forEach { type ->
            val name = StringUtils.capitalize(type.name.toLowerCase().replace("_", " "))
            // This is read once when the buttons are built. Colour and wool shade follow this
            // snapshot; the toggle direction follows the value at click time.
            val allowed = rank.evidenceRequired.contains(type)

            // Keys follow the insertion count, so buttons take consecutive page indices 0, 1, 2
            // and onwards.
            toReturn[toReturn.size] = object: Button() {
                override fun getName(player: Player?): String {
                    return "${if (allowed) ChatColor.GREEN else ChatColor.RED}${ChatColor.BOLD}${name}"
                }

                override fun getMaterial(player: Player?): Material {
                    return Material.WOOL
                }

                override fun getDescription(player: Player?): MutableList<String?> {
                    return ArrayList()
                }

                override fun getDamageValue(player: Player?): Byte {
                    return if (allowed) DyeColor.LIME.woolData else DyeColor.GRAY.woolData
                }

                // The toggle acts on the live set, so two clicks restore the original state even
                // when the shown colour is out of date.
                override fun clicked(player: Player, slot: Int, clickType: ClickType?) {
                    if (rank.evidenceRequired.contains(type)) {
                        rank.evidenceRequired.remove(type)
                    } else {
                        rank.evidenceRequired.add(type)
                    }

                    // A new rank, not cached yet, is stored only by its finish button.
                    if (!Venom.instance.api.rankHandler.cache.containsKey(rank.id.lowercase())) return

                    // The write and the packet both run off the main thread, the repository update
                    // first and the packet second.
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
        // Slot 4 holds the back button to this rank's editor.
        toReturn[4] = BackButton(menu = RankEditMenu(rank))
        return toReturn
    }
}
