/*
 * A chat prompt for editing one named trait of a rank. The predicate receives the rank, the
 * context and the raw input, and is expected to parse and apply the value. When it returns true
 * and the rank is cached, the rank is saved and broadcast on an async task. The edit menu reopens
 * and the conversation ends whatever happens: cancel, rejected input or success.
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
import java.util.function.BiFunction

/**
 * A false result skips persistence, but any change the function already made to the rank stays in
 * memory and shows in the reopened menu.
 */
class RankEditPrompt(private val rank: Rank, private val trait: String, private val predicate: BiFunction<Rank, Pair<ConversationContext, String>, Boolean>) : StringPrompt() {

    override fun getPromptText(conversationContext: ConversationContext): String {
        // getCustomPrompt returns null here, so the generic text built from trait is what the
        // player sees.
        return getCustomPrompt(conversationContext)
                ?: ("${ChatColor.YELLOW}Please type a $trait for this rank, or type ${ChatColor.RED}"
                + "\"cancel\"${ChatColor.YELLOW} to cancel.")
    }

    /**
     * Always returns null.
     */
    fun getCustomPrompt(conversationContext: ConversationContext): String? {
        return null
    }

    override fun acceptInput(conversationContext: ConversationContext, input: String): Prompt? {
        if (input.equals("cancel", ignoreCase = true)) {
            // Cancelling skips the predicate but still falls through to reopen the menu below.
            conversationContext.forWhom.sendRawMessage("${ChatColor.RED}Cancelled changing $trait.")
        } else {
            // Apply the input to the rank.
            if (predicate.apply(rank, Pair(conversationContext, input))) {
                // Only ranks present in the cache under their lower-cased id are stored and
                // broadcast.
                val cache = Venom.instance.api.rankHandler.cache

                // Make sure the defined rank exists.
                // Only ranks present in the cache under their lower-cased id are stored and
                // broadcast.
                if (cache.containsKey(rank.id.toLowerCase())) {
                    // Sync our changes.
                    Bukkit.getServer().scheduler.runTaskAsynchronously(Venom.instance, Runnable {
                        // The repository write happens before the packet is sent, both off the
                        // main thread.
                        Venom.instance.api.rankHandler.repository.update(rank)
                        Venom.instance.api.databaseHandler.symbiote.sendPacket(Symbiote("RANK_UPDATE", rank))
                    })
                }
            }
        }

        // Bring the player back to the menu.
        RankEditMenu(rank).openMenu(conversationContext.forWhom as Player)
        // Ending here hands control back to the menu opened just above.
        return Prompt.END_OF_CONVERSATION
    }
}
