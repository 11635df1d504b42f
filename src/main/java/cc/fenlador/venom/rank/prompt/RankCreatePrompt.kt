/*
 * Asks a player in chat for a new rank's id and opens the rank edit menu on a fresh Rank built
 * from it, but only if findById finds nothing. Every answer ends the conversation, whether it is
 * cancel, a clash or a success, and nothing is stored by this prompt itself.
 */
package cc.fenlador.venom.rank.prompt

import cc.fenlador.venom.Venom
import cc.fenlador.venom.rank.data.Rank
import cc.fenlador.venom.rank.menu.RankEditMenu
import org.bukkit.ChatColor
import org.bukkit.conversations.ConversationContext
import org.bukkit.conversations.Prompt
import org.bukkit.conversations.StringPrompt
import org.bukkit.entity.Player

class RankCreatePrompt : StringPrompt() {

    override fun getPromptText(conversationContext: ConversationContext): String {
        return ("${ChatColor.YELLOW}Please type a name this rank, or type ${ChatColor.RED}"
                + "\"cancel\"${ChatColor.YELLOW} to cancel.")
    }

    override fun acceptInput(conversationContext: ConversationContext, input: String): Prompt? {
        // Any casing of "cancel" aborts, so a rank can never be created with that text as its
        // input.
        if (input.equals("cancel", ignoreCase = true)) {
            conversationContext.forWhom.sendRawMessage("${ChatColor.RED}Cancelled creating rank.")
            return Prompt.END_OF_CONVERSATION
        } else {
            // Make sure this rank doesn't already exist.
            if (Venom.instance.api.rankHandler.findById(input) != null) {
                conversationContext.forWhom.sendRawMessage("${ChatColor.RED}This rank already exists.")
                return Prompt.END_OF_CONVERSATION
            } else {
                // The cast assumes the conversation partner is a Player. Any other sender would
                // throw ClassCastException.
                RankEditMenu(Rank(input)).openMenu(conversationContext.forWhom as Player)
                return Prompt.END_OF_CONVERSATION
            }
        }
    }
}
