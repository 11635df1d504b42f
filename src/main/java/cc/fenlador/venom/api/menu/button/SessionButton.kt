/*
 * Turns one session into a menu item. The item's name is the login time, and its lore lists the
 * server, then each server switch with its time, then the last server and logout time once the
 * player has logged out. Dividers of 18 struck-through dashes separate these sections.
 */
package cc.fenlador.venom.api.menu.button

import cc.fenlador.proton.menu.Button
import cc.fenlador.venom.session.data.Session
import cc.fenlador.venom.util.TimeUtil
import org.apache.commons.lang3.StringUtils
import org.bukkit.ChatColor
import org.bukkit.Material
import org.bukkit.entity.Player
import java.util.Date

class SessionButton(private val session: Session) : Button() {

    override fun getName(player: Player?): String {
        // login is wrapped in a Date, so it is read as epoch milliseconds; the same holds for
        // logout below.
        return "${ChatColor.GOLD}${TimeUtil.formatIntoCalendarString(Date(session.login))}"
    }

    override fun getMaterial(player: Player?): Material {
        return Material.ANVIL
    }

    override fun getDescription(player: Player?): MutableList<String> {
        val toReturn = arrayListOf<String>()

        toReturn.add("${ChatColor.GRAY}${ChatColor.STRIKETHROUGH}${StringUtils.repeat("-", 18)}")
        toReturn.add("${ChatColor.YELLOW}Server: ${ChatColor.RED}${session.server}")
        toReturn.add("${ChatColor.GRAY}${ChatColor.STRIKETHROUGH}${StringUtils.repeat("-", 18)}")

        // The switch section and its closing divider appear only when at least one switch was
        // recorded. Switches are listed in the collection's own order.
        if (session.sessions.isNotEmpty()) {
            toReturn.add("${ChatColor.RED}${ChatColor.BOLD}Switch")
            toReturn.add(" ")
            for (switchSession in session.sessions) {
                toReturn.add("${ChatColor.RED}${switchSession.from}${ChatColor.YELLOW} to ${ChatColor.GREEN}${switchSession.to} ${ChatColor.GRAY}[${Session.DATE_FORMAT.format(switchSession.time)}]")
            }
            toReturn.add("${ChatColor.GRAY}${ChatColor.STRIKETHROUGH}${StringUtils.repeat("-", 18)}")
        }

        if (session.hasLoggedOut()) {
            toReturn.add("${ChatColor.RED}${ChatColor.BOLD}Logout")
            toReturn.add(" ")
            // lastServer is nullable, so this throws unless hasLoggedOut() being true goes with
            // lastServer being set.
            toReturn.add("${ChatColor.YELLOW}Server: ${ChatColor.RED}${session.lastServer!!}")
            toReturn.add(" ")
            toReturn.add("${ChatColor.GOLD}${TimeUtil.formatIntoCalendarString(Date(session.logout))}")
            toReturn.add("${ChatColor.GRAY}${ChatColor.STRIKETHROUGH}${StringUtils.repeat("-", 18)}")
        }

        return toReturn
    }
}
