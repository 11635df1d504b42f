/*
 * Builds a 27-slot inventory for one tag. Slots 11, 13 and 15 start chat conversations whose
 * handlers change the prefix, display name and priority of the same Tag object, and slot 18
 * returns to the editor. Slot 22 appears only while the tag's lowercased id is absent from the
 * handler's cache. Each handler receives the tag with the conversation context and the typed text,
 * and returns a Boolean to the prompt. Creation writes to the repository off the main thread, then
 * caches and broadcasts the tag, and comes back to the main thread for the message and the menu.
 */
package cc.fenlador.venom.tag.menu

import cc.fenlador.proton.menu.Button
import cc.fenlador.proton.menu.Menu
import cc.fenlador.proton.menu.buttons.BackButton
import cc.fenlador.symbiote.Symbiote
import cc.fenlador.venom.Venom
import cc.fenlador.venom.tag.data.Tag
import cc.fenlador.venom.tag.prompt.TagEditPrompt
import org.bukkit.Bukkit
import org.bukkit.ChatColor
import org.bukkit.Material
import org.bukkit.conversations.ConversationContext
import org.bukkit.conversations.ConversationFactory
import org.bukkit.conversations.NullConversationPrefix
import org.bukkit.entity.Player
import org.bukkit.event.inventory.ClickType
import java.util.Locale
import java.util.function.BiFunction

/**
 * Edits one tag's fields through TagEditPrompt. A tag not cached yet is new, and gets a button
 * that saves it and announces it to every server.
 */
class TagEditMenu(private val tag: Tag) : Menu() {

    override fun size(player: Player): Int {
        return 27
    }

    override fun getTitle(player: Player): String {
        return "Edit Tag ${tag.id}"
    }

    override fun getButtons(player: Player): MutableMap<Int, Button> {
        val toReturn = HashMap<Int, Button>()

        // The Pair is destructured into context and input; & codes become section signs, so typing
        // "&5[Ed]" stores "§5[Ed]".
        toReturn[11] = EditButton("Prefix", tag.prefix, Material.NAME_TAG, TagEditPrompt(tag, "prefix", BiFunction<Tag, Pair<ConversationContext, String>, Boolean> { edited, (_, input) ->
            edited.prefix = ChatColor.translateAlternateColorCodes('&', input)
            true
        }))

        toReturn[13] = EditButton("Display Name", tag.displayName, Material.PAPER, TagEditPrompt(tag, "display name", BiFunction<Tag, Pair<ConversationContext, String>, Boolean> { edited, (_, input) ->
            edited.displayName = ChatColor.translateAlternateColorCodes('&', input)
            true
        }))

        // An anonymous subclass, so that the priority question gets its own prompt text.
        toReturn[15] = EditButton("Priority", tag.priority.toString(), Material.ANVIL, object : TagEditPrompt(tag, "priority", BiFunction<Tag, Pair<ConversationContext, String>, Boolean> { edited, (context, input) ->
            val priority = input.trim().toIntOrNull()
            if (priority == null) {
                context.forWhom.sendRawMessage("${ChatColor.RED}\"$input\" is not a whole number.")
                // The labelled return leaves only the lambda and hands false to the prompt, and
                // the priority keeps its old value.
                return@BiFunction false
            }

            edited.priority = priority
            true
        }) {
            override fun getCustomPrompt(conversationContext: ConversationContext): String {
                return "${ChatColor.YELLOW}Please type a priority (a whole number) for this tag, or type ${ChatColor.RED}\"cancel\"${ChatColor.YELLOW} to cancel."
            }
        })

        // Goes back to a new editor menu rather than to the instance that opened this one.
        toReturn[18] = BackButton(menu = TagEditorMenu())

        // Edits to a cached tag are saved by the prompt; a new tag is saved here once.
        if (!Venom.instance.api.tagHandler.cache.containsKey(tag.id.lowercase(Locale.getDefault()))) {
            // Whether this button exists is decided when the buttons are built. The id is
            // lowercased with the default locale, like TagHandler's keys, so "FEdTag" is looked up
            // as "fedtag".
            toReturn[22] = object : Button() {
                override fun getName(player: Player?): String {
                    return "${ChatColor.GREEN}${ChatColor.BOLD}Create Tag"
                }

                override fun getMaterial(player: Player?): Material {
                    return Material.EMERALD_BLOCK
                }

                override fun getDescription(player: Player?): List<String> {
                    return arrayListOf(" ", "${ChatColor.YELLOW}Saves ${ChatColor.RED}${tag.id}${ChatColor.YELLOW} on every server.")
                }

                override fun clicked(player: Player, slot: Int, clickType: ClickType) {
                    player.closeInventory()

                    // The database write runs off the main thread, and nothing is cached or
                    // announced unless it reports success.
                    Bukkit.getServer().scheduler.runTaskAsynchronously(Venom.instance, Runnable {
                        if (!Venom.instance.api.tagHandler.repository.update(tag)) {
                            // On failure the tag stays out of the cache, so an edit menu built for
                            // it later still offers creation.
                            player.sendMessage("${ChatColor.RED}There was an issue creating this tag..")
                            return@Runnable
                        }

                        // Cached here at once so the editor lists it; the packet brings it to the
                        // other servers.
                        Venom.instance.api.tagHandler.cache[tag.id.lowercase(Locale.getDefault())] = tag
                        Venom.instance.api.databaseHandler.symbiote.sendPacket(Symbiote("TAG_UPDATE", tag))

                        // Comes back to the main thread for the chat message and the inventory,
                        // which Bukkit expects to be handled there.
                        Bukkit.getServer().scheduler.runTask(Venom.instance, Runnable {
                            player.sendMessage("${ChatColor.GREEN}Created tag ${ChatColor.RED}${tag.id}${ChatColor.GREEN}.")
                            TagEditorMenu().openMenu(player)
                        })
                    })
                }
            }
        }

        return toReturn
    }

    /**
     * Shows a field's current value and asks for a new one in chat.
     */
    private class EditButton(private val trait: String, private val currentValue: String, private val material: Material, private val prompt: TagEditPrompt) : Button() {

        override fun getName(player: Player?): String {
            return "${ChatColor.GOLD}Edit $trait"
        }

        override fun getMaterial(player: Player?): Material {
            return material
        }

        override fun getDescription(player: Player?): List<String> {
            // Only an exactly empty value shows as "None"; a value of spaces is shown as it is.
            return arrayListOf(" ", "${ChatColor.YELLOW}Current: ${ChatColor.RED}${if (currentValue == "") "None" else currentValue}")
        }

        override fun clicked(player: Player, slot: Int, clickType: ClickType) {
            // Closed first so the answer typed in chat reaches the prompt.
            player.closeInventory()
            // The conversation is modal, so other chat does not reach the player while answering.
            // "/no" ends it, the answer is not echoed, and it times out after 25 seconds. The same
            // prompt object, built with the buttons, is reused on every click.
            player.beginConversation(ConversationFactory(Venom.instance).withModality(true).withPrefix(NullConversationPrefix()).withFirstPrompt(prompt).withEscapeSequence("/no").withLocalEcho(false).withTimeout(25).thatExcludesNonPlayersWithMessage("Go away evil console!").buildConversation(player))
        }

    }

}
