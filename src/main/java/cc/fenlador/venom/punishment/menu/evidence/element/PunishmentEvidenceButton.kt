/*
 * Renders one piece of punishment evidence as a lime wool item named after the time it was
 * provided, with lore giving who provided it and its URL. Clicking closes the inventory and sends
 * the URL to the player as a chat message.
 */
package cc.fenlador.venom.punishment.menu.evidence.element

import cc.fenlador.proton.menu.Button
import cc.fenlador.venom.Venom
import cc.fenlador.venom.punishment.data.Punishment
import cc.fenlador.venom.util.TimeUtil

import java.util.Date

import org.apache.commons.lang3.StringUtils
import org.bukkit.ChatColor
import org.bukkit.DyeColor
import org.bukkit.Material
import org.bukkit.entity.Player
import org.bukkit.event.inventory.ClickType

class PunishmentEvidenceButton(private val evidence: Punishment.Evidence) : Button() {

    override fun getName(player: Player?): String {
        // The provided value is wrapped in java.util.Date, which reads it as milliseconds since
        // the epoch, and is then formatted as a calendar string.
        return "${ChatColor.GOLD}${TimeUtil.formatIntoCalendarString(Date(evidence.provided))}"
    }

    override fun getMaterial(player: Player?): Material {
        return Material.WOOL
    }

    override fun getDescription(player: Player?): List<String> {
        val lore = ArrayList<String>()
        lore.add("${ChatColor.GRAY}${ChatColor.STRIKETHROUGH}${StringUtils.repeat("-", 18)}")
        // The provider id is turned into a display name through the profile handler of the plugin
        // instance.
        lore.add("${ChatColor.YELLOW}By: ${ChatColor.RED}${Venom.instance.api.profileHandler.findName(evidence.provider)}")
        lore.add("${ChatColor.YELLOW}URL: ${ChatColor.RED}${evidence.url}")
        lore.add("${ChatColor.GRAY}${ChatColor.STRIKETHROUGH}${StringUtils.repeat("-", 18)}")
        lore.add("${ChatColor.YELLOW}Click to view proof.")
        lore.add("${ChatColor.GRAY}${ChatColor.STRIKETHROUGH}${StringUtils.repeat("-", 18)}")
        return lore
    }

    override fun getDamageValue(player: Player?): Byte {
        // Wool's data value picks its dye colour, so this is what makes the item lime instead of
        // plain wool.
        return DyeColor.LIME.woolData
    }

    /**
     * The inventory is closed first so the player sees the URL in chat without the menu in front
     * of it.
     */
    override fun clicked(player: Player, slot: Int, clickType: ClickType) {
        player.closeInventory()
        player.sendMessage(evidence.url)
    }

}
