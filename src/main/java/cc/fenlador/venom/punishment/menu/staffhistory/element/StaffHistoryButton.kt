/*
 * Renders one punishment as an item in a staff member's history. The name carries the creation
 * date, the type and an IP mark, while the material and wool shade encode the kind and state. The
 * lore lists the victim, issuer, server, reason, duration, any pardon or expiry details and the
 * evidence count. Each getter reads the punishment's current fields, and a click hands the
 * punishment to the evidence menu.
 */
package cc.fenlador.venom.punishment.menu.staffhistory.element

import cc.fenlador.proton.menu.Button
import cc.fenlador.proton.menu.Menu
import cc.fenlador.venom.Venom
import cc.fenlador.venom.profile.mojang.MojangProfile
import cc.fenlador.venom.punishment.data.Punishment
import cc.fenlador.venom.punishment.menu.evidence.PunishmentEvidenceMenu
import cc.fenlador.venom.util.TimeUtil

import java.util.Date

import org.apache.commons.lang3.StringUtils
import org.bukkit.ChatColor
import org.bukkit.DyeColor
import org.bukkit.Material
import org.bukkit.entity.Player
import org.bukkit.event.inventory.ClickType

/**
 * One punishment seen from the staff side ([mojangProfile] is the staff member): who it was
 * against and its state. A click opens its evidence, returning to [previous].
 */
class StaffHistoryButton(private val punishment: Punishment, private val mojangProfile: MojangProfile, private val previous: Menu) : Button() {

    override fun getName(player: Player?): String {
        // The type name is turned into words: GHOST_MUTE becomes "ghost mute", and capitalize then
        // uppercases only the first letter, giving "Ghost mute". A blacklist never gets the [IP]
        // tag, even when isIP() is true.
        return "${ChatColor.GOLD}${TimeUtil.formatIntoCalendarString(Date(punishment.created))} " +
                "${punishment.type.color}${StringUtils.capitalize(punishment.type.name.lowercase().replace("_", " "))}" +
                (if (punishment.isIP() && punishment.type != Punishment.Type.BLACKLIST) " ${ChatColor.RED}[IP]" else "")
    }

    override fun getMaterial(player: Player?): Material {
        // Kicks and warns are paper. Every other type is wool, so that getDamageValue's dye shade
        // colours it.
        return if (punishment.type != Punishment.Type.KICK && punishment.type != Punishment.Type.WARN) Material.WOOL else Material.PAPER
    }

    override fun getDescription(player: Player?): List<String> {
        // An 18-dash struck-through grey rule, reused as the divider between lore sections.
        val line = "${ChatColor.GRAY}${ChatColor.STRIKETHROUGH}${StringUtils.repeat("-", 18)}"
        val lore = arrayListOf(line)
        lore.add("${ChatColor.YELLOW}Victim: ${ChatColor.RED}${Venom.instance.api.profileHandler.findName(punishment.victim)}")
        // The staff member's own display name spares a lookup for the punishments they issued.
        lore.add("${ChatColor.YELLOW}By: ${if (punishment.sender == mojangProfile.id) mojangProfile.displayName else "${ChatColor.RED}${Venom.instance.api.profileHandler.findName(punishment.sender)}"}")
        lore.add("${ChatColor.YELLOW}Server: ${ChatColor.RED}${punishment.server}")
        lore.add("${ChatColor.YELLOW}Reason: ${ChatColor.RED}${punishment.reason}")

        // Permanent punishments get no duration line. The duration is shown as a length, not an
        // end time.
        if (!punishment.isPermanent()) {
            lore.add("${ChatColor.YELLOW}Duration: ${ChatColor.RED}${TimeUtil.formatIntoDetailedString(punishment.duration)}")
        }

        // Pardon is checked before expiry, so a pardoned punishment that has also run out shows
        // only the pardon block. pardoner and pardoned are dereferenced with !!, so a pardoned
        // punishment must carry both.
        if (punishment.isPardoned()) {
            lore.add(line)
            lore.add("${ChatColor.RED}${ChatColor.BOLD}Pardoned")
            lore.add("${ChatColor.YELLOW}By: ${ChatColor.RED}${Venom.instance.api.profileHandler.findName(punishment.pardoner!!)}")
            lore.add("${ChatColor.YELLOW}Reason: ${ChatColor.RED}${punishment.pardonReason}")
            lore.add("${ChatColor.GOLD}${TimeUtil.formatIntoCalendarString(Date(punishment.pardoned!!))}")
        } else if (punishment.isVoided()) {
            lore.add(line)
            lore.add("${ChatColor.RED}${ChatColor.BOLD}Expired")
            lore.add("${ChatColor.GOLD}${TimeUtil.formatIntoCalendarString(Date(punishment.getExpiredAt()))}")
        }

        lore.add(line)
        // For example, two evidence entries read "2 evidence provided."
        lore.add(if (punishment.evidence.isEmpty()) "${ChatColor.YELLOW}No evidence has been provided." else "${ChatColor.GREEN}${punishment.evidence.size} evidence provided.")
        lore.add("${ChatColor.GREEN}Click to view evidence.")
        lore.add(line)
        return lore
    }

    override fun getDamageValue(player: Player?): Byte {
        // Returns 0 because paper takes no dye shade.
        if (punishment.type == Punishment.Type.KICK || punishment.type == Punishment.Type.WARN) {
            return 0.toByte()
        }

        // Expired is orange, pardoned is red and active is lime. A punishment that is both voided
        // and pardoned shows orange, because voided is tested first.
        return when {
            punishment.isVoided() -> DyeColor.ORANGE.woolData
            punishment.isPardoned() -> DyeColor.RED.woolData
            else -> DyeColor.LIME.woolData
        }
    }

    override fun clicked(player: Player, slot: Int, clickType: ClickType) {
        PunishmentEvidenceMenu(punishment, previous).openMenu(player)
    }

}
