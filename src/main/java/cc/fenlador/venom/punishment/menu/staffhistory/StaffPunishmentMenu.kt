package cc.fenlador.venom.punishment.menu.staffhistory

import cc.fenlador.proton.menu.Button
import cc.fenlador.proton.menu.Menu
import cc.fenlador.venom.profile.mojang.MojangProfile
import cc.fenlador.venom.punishment.data.Punishment
import cc.fenlador.venom.punishment.menu.staffhistory.element.StaffPunishmentButton

import org.bukkit.Material
import org.bukkit.entity.Player

/**
 * A staff member's overview: one button per punishment type they issued, and one per kind of
 * pardon they gave.
 */
class StaffPunishmentMenu(private val mojangProfile: MojangProfile, private val punishments: MutableSet<Punishment>) : Menu() {

    override fun size(player: Player): Int {
        return 27
    }

    override fun getTitle(player: Player): String {
        return "Staff History - ${mojangProfile.displayName}"
    }

    override fun getButtons(player: Player): MutableMap<Int, Button> {
        val toReturn = HashMap<Int, Button>()
        // The six types fill the middle row around the centre slot, the pardons sit centred below.
        val typeSlots = listOf(10, 11, 12, 14, 15, 16)
        Punishment.Type.values().forEachIndexed { index, type ->
            toReturn[typeSlots[index]] = StaffPunishmentButton(type, punishments, mojangProfile)
        }
        RemoveType.values().forEachIndexed { index, type ->
            toReturn[22 - (RemoveType.values().size / 2) + index] = StaffPunishmentButton(type, punishments, mojangProfile)
        }
        return toReturn
    }

    /**
     * A kind of pardon, covering the punishment types in [parent]. The first parent gives the
     * button its colour.
     */
    enum class RemoveType(val parent: List<Punishment.Type>, val material: Material) {

        UNBAN(listOf(Punishment.Type.BAN), Material.WOOD_DOOR),
        UNMUTE(listOf(Punishment.Type.MUTE, Punishment.Type.GHOST_MUTE), Material.BOOK_AND_QUILL),
        UNBLACKLIST(listOf(Punishment.Type.BLACKLIST), Material.NETHER_STAR)

    }

}
