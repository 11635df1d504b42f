/*
 * Renders one punishment from a player's history as a menu button and handles clicks on it. The
 * pardoned and voided flags are read once, when the button is built. canPardon and proofRequired
 * are recomputed in getName for the viewing player and then read by getDescription and clicked, so
 * both stay false until getName has run. Kick and warn entries show as plain paper, and other
 * types show as wool dyed by state. A click either opens the evidence menu or, when pardoning is
 * allowed, closes the inventory and starts a chat conversation asking for a removal reason.
 */
package cc.fenlador.venom.punishment.menu.history.element

import cc.fenlador.proton.menu.Button
import cc.fenlador.proton.menu.Menu
import cc.fenlador.venom.Venom
import cc.fenlador.venom.profile.mojang.MojangProfile
import cc.fenlador.venom.punishment.data.Punishment
import cc.fenlador.venom.punishment.menu.evidence.PunishmentEvidenceMenu
import cc.fenlador.venom.punishment.prompt.PunishmentRemoveReasonPrompt
import cc.fenlador.venom.util.TimeUtil

import java.util.Date

import org.apache.commons.lang3.StringUtils
import org.bukkit.ChatColor
import org.bukkit.DyeColor
import org.bukkit.Material
import org.bukkit.conversations.ConversationFactory
import org.bukkit.conversations.NullConversationPrefix
import org.bukkit.entity.Player
import org.bukkit.event.inventory.ClickType

class HistoryElement(private val punishment: Punishment, private val mojangProfile: MojangProfile, val parent: Menu) : Button() {

    /**
     * These are snapshots taken at construction, so a pardon made while the menu is open does not
     * change this button.
     */
    private val voided = punishment.isVoided()
    private val pardoned = punishment.isPardoned()
    /**
     * Both are set per viewer in getName and default to false, so the pardon path in clicked does
     * nothing before getName has run.
     */
    private var canPardon = false
    private var proofRequired = false

    override fun getName(player: Player): String {
        // Pardon is offered only for an active entry (neither pardoned nor voided) of a type other
        // than kick or warn, and only if the viewer holds the type's permission(true) node.
        canPardon = !pardoned && !voided && punishment.type != Punishment.Type.KICK && punishment.type != Punishment.Type.WARN && player.hasPermission(punishment.type.permission(true))
        // This is taken from the viewer's best rank, not from the punishment; getDescription also
        // requires the viewer to be the sender before offering an evidence upload.
        proofRequired = Venom.instance.api.grantHandler.findBestRank(player.uniqueId).isEvidenceRequired(punishment.type)

        // The IP tag is skipped for blacklists even when isIP() is true, and the Ghost tag shows
        // only to viewers holding the type's permission(false) node.
        return ChatColor.GOLD.toString() + TimeUtil.formatIntoCalendarString(Date(punishment.created)) + ' ' +
                (if (punishment.isIP() && punishment.type != Punishment.Type.BLACKLIST) "${ChatColor.RED}[IP]" else "") +
                (if (punishment.type == Punishment.Type.GHOST_MUTE && player.hasPermission(punishment.type.permission(false))) "${ChatColor.GRAY}[Ghost]" else "")
    }

    override fun getMaterial(player: Player?): Material {
        return if (punishment.type != Punishment.Type.KICK && punishment.type != Punishment.Type.WARN) Material.WOOL else Material.PAPER
    }

    override fun getDescription(player: Player): MutableList<String> {
        val lore = mutableListOf<String>()
        lore.add("${ChatColor.GRAY}${ChatColor.STRIKETHROUGH}${StringUtils.repeat("-", 18)}")
        lore.add(ChatColor.YELLOW.toString() + "By: " + ChatColor.RED + Venom.instance.api.profileHandler.findName(punishment.sender))
        lore.add(ChatColor.YELLOW.toString() + "Server: " + ChatColor.RED + punishment.server)
        lore.add(ChatColor.YELLOW.toString() + "Reason: " + ChatColor.RED + punishment.reason)

        if (!punishment.isPermanent()) {
            lore.add(ChatColor.YELLOW.toString() + "Duration: " + ChatColor.RED + TimeUtil.formatIntoDetailedString(punishment.duration))
        }

        // Pardoned wins over voided, so an entry that is both shows only the pardon block; the !!
        // on pardoner and pardoned expects both to be set whenever isPardoned() is true.
        if (pardoned) {
            lore.add("${ChatColor.GRAY}${ChatColor.STRIKETHROUGH}${StringUtils.repeat("-", 18)}")
            lore.add("${ChatColor.RED}${ChatColor.BOLD}Pardoned")
            lore.add(" ")
            lore.add(ChatColor.YELLOW.toString() + "By: " + ChatColor.RED + Venom.instance.api.profileHandler.findName(punishment.pardoner!!))
            lore.add(ChatColor.YELLOW.toString() + "Reason: " + ChatColor.RED + punishment.pardonReason)
            lore.add(" ")
            lore.add("${ChatColor.GOLD}${TimeUtil.formatIntoCalendarString(Date(punishment.pardoned!!))}")
        } else if (voided) {
            lore.add("${ChatColor.GRAY}${ChatColor.STRIKETHROUGH}${StringUtils.repeat("-", 18)}")
            lore.add("${ChatColor.RED}${ChatColor.BOLD}Expired")
            lore.add(" ")
            lore.add("${ChatColor.GOLD}${TimeUtil.formatIntoCalendarString(Date(punishment.getExpiredAt()))}")
        }

        if (canPardon) {
            lore.add("${ChatColor.GRAY}${ChatColor.STRIKETHROUGH}${StringUtils.repeat("-", 18)}")
            lore.add("${ChatColor.RED}Click to pardon.")
        }

        if (punishment.isEvidenceRequired()) {
            lore.add("${ChatColor.GRAY}${ChatColor.STRIKETHROUGH}${StringUtils.repeat("-", 18)}")

            if (punishment.sender == player.uniqueId && proofRequired) {
                // The wording matches clicked: a pardoned entry opens evidence on left click, and
                // an active one on right click because left click is kept for pardoning.
                lore.add("${ChatColor.GREEN}${if (pardoned) "Click" else "Right click"} to post evidence.")
            } else {
                lore.add("${ChatColor.YELLOW}No evidence has been provided.")
            }
        }

        lore.add("${ChatColor.GRAY}${ChatColor.STRIKETHROUGH}${StringUtils.repeat("-", 18)}")
        return lore
    }

    override fun getDamageValue(player: Player?): Byte {
        var dyeColor = DyeColor.LIME

        // voided is checked first, so an entry that is both voided and pardoned shows orange, not
        // red; an active entry stays lime.
        when {
            voided -> dyeColor = DyeColor.ORANGE
            pardoned -> dyeColor = DyeColor.RED
        }

        // Kick and warn are drawn as paper, so they get data value 0 instead of a dye.
        return if (punishment.type != Punishment.Type.KICK && punishment.type != Punishment.Type.WARN) dyeColor.woolData else 0.toByte()
    }

    override fun clicked(player: Player, slot: Int, click: ClickType) {
        // Evidence routing runs before the pardon check and ignores proofRequired. A right click
        // on an active ban opens the evidence menu, while a left click falls through to the pardon
        // path.
        if ((pardoned && click.isLeftClick) || (!pardoned && click.isRightClick)) {
            PunishmentEvidenceMenu(punishment, parent).openMenu(player)
            return
        }

        if (!canPardon) {
            return
        }

        // The inventory is closed first so the viewer can type the reason in chat. The
        // conversation is modal, ends on "/no", times out after 25 seconds without input, and
        // turns away non-player conversables.
        player.closeInventory()
        player.beginConversation(ConversationFactory(Venom.instance)
                .withModality(true)
                .withPrefix(NullConversationPrefix())
                .withFirstPrompt(PunishmentRemoveReasonPrompt(punishment, mojangProfile))
                .withEscapeSequence("/no")
                .withLocalEcho(false)
                .withTimeout(25)
                .thatExcludesNonPlayersWithMessage("Go away evil console!")
                .buildConversation(player)
        )
    }

}
