/*
 * Asks for a name for a new tag through a Bukkit conversation. Typing "cancel", or giving a name
 * the tag handler already finds, ends the conversation with a red message. Any other name becomes
 * a new Tag that opens in TagEditMenu for the player, and every branch ends the conversation.
 */
package cc.fenlador.venom.tag.prompt

import cc.fenlador.venom.Venom
import cc.fenlador.venom.tag.data.Tag
import cc.fenlador.venom.tag.menu.TagEditMenu

import org.bukkit.ChatColor.RED
import org.bukkit.ChatColor.YELLOW
import org.bukkit.conversations.ConversationContext
import org.bukkit.conversations.Prompt
import org.bukkit.conversations.StringPrompt
import org.bukkit.entity.Player

/**
 * TagCreatePrompt is a kotlin class containing
 * all the relevant mechanics for creating tags
 * via Bukkit's conversation API.
 */
class TagCreatePrompt : StringPrompt()
{
    override fun getPromptText(conversationContext: ConversationContext): String
    {
        return YELLOW.toString() + "Please type a name this tag, or type " + RED + "\"cancel\"" + YELLOW + " to cancel."
    }

    override fun acceptInput(conversationContext: ConversationContext, input: String): Prompt?
    {
        // The check ignores case, so no casing of "cancel" can become a tag name through this
        // prompt.
        if (input.equals("cancel", ignoreCase = true))
        {
            conversationContext.forWhom.sendRawMessage(RED.toString() + "Cancelled creating tag.")
            return Prompt.END_OF_CONVERSATION
        }

        if (Venom.instance.api.tagHandler.findById(input) != null)
        {
            conversationContext.forWhom.sendRawMessage(RED.toString() + "This tag already exists.")
            return Prompt.END_OF_CONVERSATION
        }

        // The tag is only built here. Nothing in this method saves it or adds it to the handler.
        val tag = Tag(input)

        // The cast assumes the conversation belongs to a Player. A console conversation would
        // throw ClassCastException.
        TagEditMenu(tag).openMenu(conversationContext.forWhom as Player)
        return Prompt.END_OF_CONVERSATION
    }
}
