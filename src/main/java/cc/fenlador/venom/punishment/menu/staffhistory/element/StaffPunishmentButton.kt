/*
 * Shows one category of a staff member's punishment record as a menu item, either punishments they
 * issued of one type or punishments they pardoned of one remove type. Each secondary constructor
 * sets exactly one of type or removeType and fills filteredPunishments. Every display method
 * checks type first and otherwise falls back to removeType. Clicking opens a history menu with
 * both the full and the filtered sets.
 */
package cc.fenlador.venom.punishment.menu.staffhistory.element

import cc.fenlador.proton.menu.Button
import cc.fenlador.venom.profile.mojang.MojangProfile
import cc.fenlador.venom.punishment.data.Punishment
import cc.fenlador.venom.punishment.menu.staffhistory.StaffHistoryMenu
import cc.fenlador.venom.punishment.menu.staffhistory.StaffPunishmentMenu
import org.apache.commons.lang3.StringUtils
import org.bukkit.Material
import org.bukkit.entity.Player
import org.bukkit.event.inventory.ClickType

class StaffPunishmentButton(
        private val punishments: MutableSet<Punishment>,
        private val mojangProfile: MojangProfile) : Button() {
    var type: Punishment.Type? = null
    var filteredPunishments: MutableSet<Punishment> = mutableSetOf()
    var removeType: StaffPunishmentMenu.RemoveType? = null

    constructor(type: Punishment.Type, punishments: MutableSet<Punishment>, mojangProfile: MojangProfile) : this(punishments, mojangProfile) {
        this.type = type
        // Keeps only punishments of this type that were sent by this profile's id.
        this.filteredPunishments = punishments.filter { it.type == type && it.sender == this.mojangProfile.id }.toMutableSet()
    }

    constructor(type: StaffPunishmentMenu.RemoveType, punishments: MutableSet<Punishment>, mojangProfile: MojangProfile) : this(punishments, mojangProfile) {
        this.removeType = type
        // The && order means pardoner is only read for entries that passed isPardoned and the
        // parent-type check.
        this.filteredPunishments = punishments.filter { it.isPardoned() && type.parent.contains(it.type) && it.pardoner!! == this.mojangProfile.id }.toMutableSet()
    }

    /**
     * A type name like FOO_BAR becomes "Foo bars", while a remove-type name drops the underscores
     * and becomes "Foobars", colored by its first parent type.
     */
    override fun getName(player: Player?): String {
        return this.type.let {
            if (it != null) {
                "${it.color}${StringUtils.capitalize(it.name.toLowerCase().replace("_", " "))}s"
            } else {
                val removeType = this.removeType!!
                "${removeType.parent[0].color}${StringUtils.capitalize(removeType.name.toLowerCase().replace("_", ""))}s"
            }
        }
    }

    override fun getDescription(player: Player?): List<String> {
        return arrayListOf()
    }

    override fun getAmount(player: Player?): Int {
        // Sets the stack size to the count, kept between 1 and 64: 0 gives 1, 10 gives 10, 100
        // gives 64.
        return if (this.filteredPunishments.size >= 64) 64
        else if (this.filteredPunishments.isEmpty()) 1
        else this.filteredPunishments.size
    }

    override fun getMaterial(player: Player?): Material {
        return this.type.let {
            if (it != null) {
                // Blacklists use bedrock, and every other type uses wool dyed by getDamageValue.
                if (it == Punishment.Type.BLACKLIST) Material.BEDROCK else Material.WOOL
            } else {
                this.removeType!!.material
            }
        }
    }

    override fun getDamageValue(player: Player?): Byte {
        return this.type.let {
            if (it != null) {
                it.woolData.toByte()
            } else {
                0.toByte()
            }
        }
    }

    override fun clicked(player: Player, slot: Int, clickType: ClickType) {
        player.closeInventory()

        this.type.let {
            if (it != null) {
                // Passes the full set along with the filtered subset.
                StaffHistoryMenu(it, this.punishments, this.filteredPunishments, this.mojangProfile).openMenu(player)
            } else {
                StaffHistoryMenu(this.removeType!!, this.punishments, this.filteredPunishments, this.mojangProfile).openMenu(player)
            }
        }
    }
}
