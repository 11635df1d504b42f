/*
 * A menu button for one grant. Its name is the creation date plus the rank's display name. Its
 * lore lists the grant's details and state, and its wool colour shows that state. When a viewer
 * with grant.remove clicks an active grant, the menu closes and a chat conversation starts with
 * GrantRemoveReasonPrompt for this grant.
 */
package cc.fenlador.venom.grant.menu.element

import cc.fenlador.proton.menu.Button
import cc.fenlador.venom.Venom
import cc.fenlador.venom.grant.data.Grant
import cc.fenlador.venom.grant.prompt.GrantRemoveReasonPrompt
import cc.fenlador.venom.util.TimeUtil
import org.apache.commons.lang3.StringUtils
import org.bukkit.ChatColor
import org.bukkit.DyeColor
import org.bukkit.Material
import org.bukkit.conversations.ConversationFactory
import org.bukkit.conversations.NullConversationPrefix
import org.bukkit.entity.Player
import org.bukkit.event.inventory.ClickType
import java.util.Date
import java.util.UUID

/**
 * One grant; an active one can be removed by a viewer holding grant.remove. The states are read
 * once, at construction.
 */
class GrantElement(private val grant: Grant) : Button() {

    private val active = grant.isActive
    private val removed = grant.isRemoved
    private val voided = grant.isVoided

    override fun getName(player: Player?): String {
        // When findById returns null, the raw rank id is shown in grey instead.
        val rank = Venom.instance.api.rankHandler.findById(grant.rank)
        return "${ChatColor.GOLD}${TimeUtil.formatIntoCalendarString(Date(grant.createdAt))} " +
                (rank?.displayName ?: "${ChatColor.GRAY}${grant.rank}")
    }

    override fun getMaterial(player: Player?): Material {
        return Material.WOOL
    }

    override fun getDescription(player: Player?): List<String> {
        val line = "${ChatColor.GRAY}${ChatColor.STRIKETHROUGH}${StringUtils.repeat("-", 18)}"
        val lore = arrayListOf<String>()
        lore.add(line)
        lore.add("${ChatColor.YELLOW}Player: ${ChatColor.RED}${findName(grant.target)}")
        lore.add("${ChatColor.YELLOW}By: ${ChatColor.RED}${findName(grant.sender)}")
        lore.add("${ChatColor.YELLOW}Reason: ${ChatColor.RED}${grant.reason}")
        lore.add("${ChatColor.YELLOW}Scopes: ${ChatColor.RED}${if (grant.isGlobal) "Global" else grant.scopes.sorted().joinToString(", ")}")
        lore.add("${ChatColor.YELLOW}Duration: ${ChatColor.RED}${if (grant.isPermanent) "Permanent" else TimeUtil.formatIntoDetailedString(grant.duration)}")

        // The time remaining is shown only for active grants that have an end.
        if (active && !grant.isPermanent) {
            lore.add("${ChatColor.YELLOW}Remaining: ${ChatColor.RED}${TimeUtil.formatIntoDetailedString(grant.remaining)}")
        }

        // Removal wins over expiry, so a removed grant that has also run out shows only the
        // Removed block. removedBy and removedAt are asserted non-null, so every removed grant
        // must carry both.
        if (removed) {
            lore.add(line)
            lore.add("${ChatColor.RED}${ChatColor.BOLD}Removed")
            lore.add(" ")
            lore.add("${ChatColor.YELLOW}By: ${ChatColor.RED}${findName(grant.removedBy!!)}")
            lore.add("${ChatColor.YELLOW}Reason: ${ChatColor.RED}${grant.removedReason}")
            lore.add(" ")
            lore.add("${ChatColor.GOLD}${TimeUtil.formatIntoCalendarString(Date(grant.removedAt!!))}")
        } else if (grant.isExpired) {
            lore.add(line)
            lore.add("${ChatColor.RED}${ChatColor.BOLD}Expired")
            lore.add(" ")
            lore.add("${ChatColor.GOLD}${TimeUtil.formatIntoCalendarString(Date(grant.expiresAt))}")
        }

        // Can appear together with the Removed or Expired block.
        if (voided) {
            lore.add(line)
            lore.add("${ChatColor.GRAY}This rank no longer exists.")
        }

        // Uses the same two checks as clicked, so the hint shows only when a click would act.
        if (active && player != null && player.hasPermission(REMOVE_PERMISSION)) {
            lore.add(line)
            lore.add("${ChatColor.RED}Click to remove.")
        }

        lore.add(line)
        return lore
    }

    /**
     * The first match wins: removed is red, any other inactive grant is orange, an active but
     * voided grant is gray, and otherwise lime. A removed, voided grant is therefore red.
     */
    override fun getDamageValue(player: Player?): Byte {
        return when {
            removed -> DyeColor.RED
            !active -> DyeColor.ORANGE
            voided -> DyeColor.GRAY
            else -> DyeColor.LIME
        }.woolData
    }

    override fun clicked(player: Player, slot: Int, clickType: ClickType) {
        // Permission is checked again at click time, because the lore hint does not stop the
        // click.
        if (!active || !player.hasPermission(REMOVE_PERMISSION)) {
            return
        }

        // The menu is closed first so the reason can be typed in chat.
        player.closeInventory()
        // The conversation is modal, typing "/no" leaves it, input is not echoed, and it times out
        // after 25 seconds. The console is turned away.
        player.beginConversation(ConversationFactory(Venom.instance)
                .withModality(true)
                .withPrefix(NullConversationPrefix())
                .withFirstPrompt(GrantRemoveReasonPrompt(grant))
                .withEscapeSequence("/no")
                .withLocalEcho(false)
                .withTimeout(25)
                .thatExcludesNonPlayersWithMessage("Go away evil console!")
                .buildConversation(player)
        )
    }

    /**
     * Gives "Console" for the console UUID and the UUID's text when no name is known, so the lore
     * never shows null.
     */
    private fun findName(uuid: UUID): String {
        return Venom.instance.api.profileHandler.findName(uuid)
    }

    companion object {
        const val REMOVE_PERMISSION = "grant.remove"
    }

}
