/*
 * Asks a player for the reason a grant is being removed, then removes it off the main thread
 * through the grant handler, passing the player's UUID and the typed reason. The handler's boolean
 * result picks the success or failure message sent back to the player.
 */
package cc.fenlador.venom.grant.prompt

import cc.fenlador.venom.Venom
import cc.fenlador.venom.grant.data.Grant
import org.bukkit.Bukkit
import org.bukkit.ChatColor
import org.bukkit.conversations.ConversationContext
import org.bukkit.conversations.Prompt
import org.bukkit.conversations.StringPrompt
import org.bukkit.entity.Player

class GrantRemoveReasonPrompt(private val grant: Grant) : StringPrompt() {

    override fun getPromptText(context: ConversationContext): String {
        return ChatColor.YELLOW.toString() + "Please type a reason for this grant to be removed, " + "or type " + ChatColor.RED + "\"cancel\"" + ChatColor.YELLOW + " to cancel."
    }

    override fun acceptInput(context: ConversationContext, input: String): Prompt? {
        // Typing "cancel" in any letter case ends without removing anything.
        if (input.equals("cancel", ignoreCase = true)) {
            context.forWhom.sendRawMessage(ChatColor.RED.toString() + "Cancelled removing grant.")
            return END_OF_CONVERSATION
        }

        // The removal runs asynchronously and the conversation ends right away, so the result
        // message arrives later, after this prompt has returned.
        Bukkit.getServer().scheduler.runTaskAsynchronously(Venom.instance, object : Runnable {
            override fun run() {
                val removed = Venom.instance.api.grantHandler.remove(grant, (context.forWhom as Player).uniqueId, input)

                if (removed) {
                    context.forWhom.sendRawMessage(ChatColor.GREEN.toString() + "Removed grant successfully.")
                } else {
                    context.forWhom.sendRawMessage(ChatColor.RED.toString() + "There was an issue removing this grant.")
                }
            }
        })

        return END_OF_CONVERSATION
    }
}
