/*
 * Collects the reason for a new grant from the player and then starts a fresh conversation that
 * asks for the duration through GrantLengthPrompt. The reason is passed along as that prompt's
 * constructor argument rather than stored in the conversation context.
 */
package cc.fenlador.venom.grant.prompt

import cc.fenlador.venom.Venom
import cc.fenlador.venom.profile.mojang.MojangProfile
import cc.fenlador.venom.rank.data.Rank
import org.bukkit.ChatColor
import org.bukkit.conversations.ConversationContext
import org.bukkit.conversations.ConversationFactory
import org.bukkit.conversations.NullConversationPrefix
import org.bukkit.conversations.Prompt
import org.bukkit.conversations.StringPrompt

class GrantReasonPrompt(private val rank: Rank, private val mojangProfile: MojangProfile) : StringPrompt() {

    override fun getPromptText(context: ConversationContext): String {
        return ChatColor.YELLOW.toString() + "Please type a reason for this grant to be added, " + "or type " + ChatColor.RED + "\"cancel\"" + ChatColor.YELLOW + " to cancel."
    }

    override fun acceptInput(context: ConversationContext, input: String): Prompt? {
        if (input.equals("cancel", ignoreCase = true)) {
            context.forWhom.sendRawMessage(ChatColor.RED.toString() + "Granting cancelled.")
            return END_OF_CONVERSATION
        }

        // Starting the next conversation on a later tick lets the returned END_OF_CONVERSATION
        // close this one first.
        Venom.instance.server.scheduler.runTask(Venom.instance, object : Runnable {
            override fun run() {
                // The follow-up conversation is modal, has no prefix, does not echo input, ends on
                // "/no" or after 25 seconds of silence, and rejects non-players, which
                // GrantLengthPrompt's Player cast relies on.
                context.forWhom.beginConversation(ConversationFactory(Venom.instance)
                        .withModality(true)
                        .withPrefix(NullConversationPrefix())
                        .withFirstPrompt(GrantLengthPrompt(rank, input, mojangProfile))
                        .withEscapeSequence("/no")
                        .withLocalEcho(false)
                        .withTimeout(25)
                        .thatExcludesNonPlayersWithMessage("Go away evil console!")
                        .buildConversation(context.forWhom))
            }
        })

        return END_OF_CONVERSATION
    }
}
