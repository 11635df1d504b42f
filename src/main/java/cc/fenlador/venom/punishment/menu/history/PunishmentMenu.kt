/*
 * Shows a three-row overview for a profile, with one button per punishment type whose
 * permission(false) node the viewer holds.
 */
package cc.fenlador.venom.punishment.menu.history

import cc.fenlador.proton.menu.Button
import cc.fenlador.proton.menu.Menu
import cc.fenlador.venom.profile.mojang.MojangProfile
import cc.fenlador.venom.punishment.data.Punishment
import cc.fenlador.venom.punishment.menu.history.element.PunishmentElement

import org.bukkit.entity.Player

class PunishmentMenu(private val mojangProfile: MojangProfile, private val punishments: Set<Punishment>) : Menu() {

    override fun size(player: Player): Int {
        return 27
    }

    override fun getTitle(player: Player): String {
        return "Punishments - ${mojangProfile.displayName}"
    }

    override fun getButtons(player: Player): MutableMap<Int, Button> {
        val toReturn = HashMap<Int, Button>()
        // Ghost mutes get no button of their own, since the mute history already lists them. The
        // reversal orders types from last declared to first.
        val types = Punishment.Type.values().filter { it != Punishment.Type.GHOST_MUTE && player.hasPermission(it.permission(false)) }.sortedBy { it.ordinal }.reversed()
        // Place the types two slots apart, centred on slot 13
        val start = 13 - (types.size - 1)
        // With four types, start is 13 - 3 = 10, giving slots 10, 12, 14 and 16, which are centred
        // on 13.
        types.forEachIndexed { index, type ->
            toReturn[start + index * 2] = PunishmentElement(type, punishments, mojangProfile)
        }
        return toReturn
    }

}
