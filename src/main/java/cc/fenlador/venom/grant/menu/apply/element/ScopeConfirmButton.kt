/*
 * Ends the grant flow. The button shows a summary of the ScopeMenu's choices. When clicked, it
 * closes the menu, takes a copy of the chosen scopes and calls GrantHandler.grant on a Bukkit
 * async task, then reports the outcome in chat. grant stores the new Grant and sends
 * GRANT_EXECUTE, so the result is false when either step fails.
 */
package cc.fenlador.venom.grant.menu.apply.element

import cc.fenlador.proton.menu.Button
import cc.fenlador.venom.Venom
import cc.fenlador.venom.grant.menu.apply.ScopeMenu
import cc.fenlador.venom.util.TimeUtil
import org.bukkit.Bukkit
import org.bukkit.ChatColor
import org.bukkit.DyeColor
import org.bukkit.Material
import org.bukkit.entity.Player
import org.bukkit.event.inventory.ClickType

/**
 * Grants the menu's rank with the chosen scopes; the grant is stored and sent off the main thread.
 */
class ScopeConfirmButton(private val menu: ScopeMenu) : Button() {

    override fun getName(player: Player?): String {
        return "${ChatColor.GREEN}Confirm"
    }

    override fun getMaterial(player: Player?): Material {
        return Material.WOOL
    }

    override fun getDescription(player: Player?): List<String> {
        return arrayListOf(
            " ",
            "${ChatColor.YELLOW}Player: ${ChatColor.RED}${menu.target.displayName}",
            "${ChatColor.YELLOW}Rank: ${ChatColor.RED}${menu.rank.displayName}",
            "${ChatColor.YELLOW}Reason: ${ChatColor.RED}${menu.reason}",
            "${ChatColor.YELLOW}Duration: ${ChatColor.RED}${describeDuration()}",
            "${ChatColor.YELLOW}Scopes: ${ChatColor.RED}${describeScopes()}"
        )
    }

    override fun getDamageValue(player: Player?): Byte {
        return DyeColor.LIME.woolData
    }

    override fun clicked(player: Player, slot: Int, clickType: ClickType) {
        player.closeInventory()

        // Copied so later clicks on a reopened menu cannot change this grant.
        val scopes = HashSet(menu.scopes)
        // Scopes are sorted so the message reads the same each time: a set of "lobby" and "hub"
        // reads "on hub, lobby".
        val scopeText = if (scopes.isEmpty()) "globally" else "on ${scopes.sorted().joinToString(", ")}"
        // Only a duration of exactly 0 reads as "permanently"; any other value is formatted as a
        // length of time.
        val durationText = if (menu.duration == 0L) "permanently" else "for ${TimeUtil.formatIntoDetailedString(menu.duration)}"

        Bukkit.getServer().scheduler.runTaskAsynchronously(Venom.instance, Runnable {
            // The clicking player's UUID is recorded as the grant's sender. Rank, target, reason
            // and duration are read from the menu on the async thread, while the scopes come from
            // the copy.
            val granted = Venom.instance.api.grantHandler.grant(menu.rank, menu.target.id, player.uniqueId, menu.reason, scopes, menu.duration)

            if (granted) {
                player.sendMessage("${ChatColor.GREEN}Granted ${ChatColor.WHITE}${menu.target.displayName} ${menu.rank.displayName}${ChatColor.GREEN} $scopeText, $durationText.")
            } else {
                player.sendMessage("${ChatColor.RED}There was an issue granting ${menu.rank.displayName}${ChatColor.RED} to ${menu.target.displayName}${ChatColor.RED}.")
            }
        })
    }

    private fun describeDuration(): String {
        return if (menu.duration == 0L) "Permanent" else TimeUtil.formatIntoDetailedString(menu.duration)
    }

    /**
     * This reads the menu's current scope set rather than a copy, so the summary shows whatever
     * has been chosen when the lore is built.
     */
    private fun describeScopes(): String {
        return if (menu.scopes.isEmpty()) "Global" else menu.scopes.sorted().joinToString(", ")
    }

}
