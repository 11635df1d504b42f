/*
 * Asks for one attribute of an existing tag, named by trait, and hands the input to the predicate,
 * which receives the tag and the context/input pair and reports success. When the predicate
 * returns true and the tag is in the handler's cache, the tag is written to the database and a
 * TAG_UPDATE packet is sent on an async task. Cancel, rejected input and success all reopen
 * TagEditMenu and end the conversation. Subclasses can override getCustomPrompt to replace the
 * default prompt text.
 */
package cc.fenlador.venom.tag.prompt

import cc.fenlador.symbiote.Symbiote
import cc.fenlador.venom.Venom
import cc.fenlador.venom.tag.data.Tag
import cc.fenlador.venom.tag.menu.TagEditMenu

import java.util.Locale
import java.util.function.BiFunction

import org.bukkit.Bukkit
import org.bukkit.ChatColor.RED
import org.bukkit.ChatColor.YELLOW
import org.bukkit.conversations.ConversationContext
import org.bukkit.conversations.Prompt
import org.bukkit.conversations.StringPrompt
import org.bukkit.entity.Player

/**
 * TagEditPrompt is a kotlin class containing
 * all the relevant mechanics for editing tags
 * via Bukkit's conversation API.
 */
open class TagEditPrompt(private val tag: Tag, private val trait: String, private val predicate: BiFunction<Tag, Pair<ConversationContext, String>, Boolean>) : StringPrompt()
{
    override fun getPromptText(conversationContext: ConversationContext): String
    {
        return getCustomPrompt(conversationContext) ?: (YELLOW.toString() + "Please type a " + this.trait + " for this tag, or type " + RED + "\"cancel\"" + YELLOW + " to cancel.")
    }

    /**
     * Returning null keeps the default text built from trait. A subclass returns non-null to use
     * its own wording.
     */
    open fun getCustomPrompt(conversationContext: ConversationContext): String?
    {
        return null
    }

    override fun acceptInput(conversationContext: ConversationContext, input: String): Prompt?
    {
        if (input.equals("cancel", ignoreCase = true))
        {
            conversationContext.forWhom.sendRawMessage(RED.toString() + "Cancelled changing " + this.trait + '.')
        }
        else if (this.predicate.apply(this.tag, Pair(conversationContext, input)))
        {
            // The cache key is the id lowercased with the default locale, the same way
            // TagRepository.pull keys its map. A tag missing from the cache, such as one just
            // built by TagCreatePrompt, is changed in memory only and is not persisted here.
            if (Venom.instance.api.tagHandler.cache.containsKey(this.tag.id.lowercase(Locale.getDefault())))
            {
                // The database write and the packet run off the main thread. The update call comes
                // first, so the packet is sent only after the repository call returns.
                Bukkit.getServer().scheduler.runTaskAsynchronously(Venom.instance, Runnable {
                    Venom.instance.api.tagHandler.repository.update(tag)
                    Venom.instance.api.databaseHandler.symbiote.sendPacket(Symbiote("TAG_UPDATE", this.tag))
                })
            }
        }

        // The menu reopens on every branch, so cancel or rejected input also returns the player to
        // it. The Player cast has the same assumption as in TagCreatePrompt.
        TagEditMenu(tag).openMenu(conversationContext.forWhom as Player)
        return Prompt.END_OF_CONVERSATION
    }
}
