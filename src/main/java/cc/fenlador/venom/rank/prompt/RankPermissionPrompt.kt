/*
 * Reads comma-separated permissions from chat and adds each one the rank does not already hold.
 * The rank is then persisted and broadcast asynchronously if it is cached, and the edit menu
 * reopens. Cancelling reopens the menu without changing anything.
 */
package cc.fenlador.venom.rank.prompt

import cc.fenlador.symbiote.Symbiote
import cc.fenlador.venom.Venom
import cc.fenlador.venom.rank.data.Rank
import cc.fenlador.venom.rank.menu.RankEditMenu
import org.bukkit.Bukkit
import org.bukkit.ChatColor
import org.bukkit.conversations.ConversationContext
import org.bukkit.conversations.Prompt
import org.bukkit.conversations.StringPrompt
import org.bukkit.entity.Player

class RankPermissionPrompt(private val rank: Rank) : StringPrompt() {

    override fun getPromptText(conversationContext: ConversationContext): String {
        return "${ChatColor.YELLOW}Please type all permissions you want to add for this rank splitted by a \",\", or type " +
                "${ChatColor.RED}\"cancel\"${ChatColor.YELLOW} to cancel."
    }

    override fun acceptInput(conversationContext: ConversationContext, input: String): Prompt? {
        if (input.equals("cancel", ignoreCase = true)) {
            // The menu is opened before the cancel message is sent.
            RankEditMenu(rank).openMenu(conversationContext.forWhom as Player)
            conversationContext.forWhom.sendRawMessage("${ChatColor.RED}Cancelled adding permissions.")
            return Prompt.END_OF_CONVERSATION
        }

        // Entries are not trimmed, so "a, b" yields "a" and " b". An input like "a,,b" also yields
        // an empty entry.
        var permissions: List<String> = if (input.contains(",")) {
            input.split(',').toMutableList()
        } else {
            arrayListOf(input)
        }

        // The filter checks against permissions held before any are added, so a permission
        // repeated within one input, as in "a,a", passes both times.
        permissions = permissions.filter { rank.permissions.contains(it).not() }
        permissions.forEach { rank.permissions.add(it) }

        // Update permissions.
        val cache = Venom.instance.api.rankHandler.cache

        // Make sure the defined rank exists.
        // The permissions are added in memory regardless. Storing and broadcasting only happen
        // when the rank is cached under its lower-cased id.
        if (cache.containsKey(rank.id.toLowerCase())) {
            // Sync our changes.
            Bukkit.getServer().scheduler.runTaskAsynchronously(Venom.instance, Runnable {
                // The rank is saved with its new permissions, then the RANK_UPDATE packet goes
                // out.
                Venom.instance.api.rankHandler.repository.update(rank)
                Venom.instance.api.databaseHandler.symbiote.sendPacket(Symbiote("RANK_UPDATE", rank))
            })
        }

        // The menu reopens even when every typed permission was already present and nothing
        // changed.
        RankEditMenu(rank).openMenu(conversationContext.forWhom as Player)
        return Prompt.END_OF_CONVERSATION
    }
}
