/*
 * A menu button that shows one rank attribute and its current value, and reacts to a click in one
 * of two ways. If the predicate returns true for the rank and click type, the rank is written
 * through the repository and announced in a RANK_UPDATE packet on an async task. If it returns
 * false, the supplied prompt, if there is one, starts a chat conversation. The secondary
 * constructors run the primary one first, then set the damage value and the prompt.
 */
package cc.fenlador.venom.rank.menu.element.edit

import cc.fenlador.proton.menu.Button
import cc.fenlador.symbiote.Symbiote
import cc.fenlador.venom.Venom
import cc.fenlador.venom.rank.data.Rank
import org.bukkit.Bukkit
import org.bukkit.ChatColor
import org.bukkit.Material
import org.bukkit.conversations.ConversationFactory
import org.bukkit.conversations.NullConversationPrefix
import org.bukkit.conversations.Prompt
import org.bukkit.entity.Player
import org.bukkit.event.inventory.ClickType
import java.util.function.BiPredicate

/**
 * The predicate is tested on every click, and its boolean alone picks between persisting the rank
 * and opening the prompt.
 */
class RankEditButton(private val rank: Rank, private val trait: String, private val currentValue: Any, private val material: Material, private val predicate: BiPredicate<Rank, ClickType>) : Button() {

    /**
     * Defaults to 0 and is narrowed to a byte for the damage value, so values above 127 wrap, for
     * example 200 becomes -56.
     */
    private var data: Int = 0
    /**
     * Stays null with the first two constructors, so a click the predicate rejects does nothing.
     */
    private var prompt: Prompt? = null

    constructor(rank: Rank, trait: String, currentValue: Any, material: Material, data: Int, predicate: BiPredicate<Rank, ClickType>) : this(rank, trait, currentValue, material, predicate) {
        this.data = data
    }

    constructor(rank: Rank, trait: String, currentValue: Any, material: Material, data: Int, predicate: BiPredicate<Rank, ClickType>, prompt: Prompt) : this(rank, trait, currentValue, material, predicate) {
        this.data = data
        this.prompt = prompt
    }

    override fun getName(player: Player?): String {
        return "${ChatColor.GOLD}Edit $trait"
    }

    override fun getMaterial(player: Player?): Material {
        return this.material
    }

    override fun getDamageValue(player: Player?): Byte {
        return this.data.toByte()
    }

    override fun getDescription(player: Player?): List<String> {
        val toReturn: MutableList<String> = ArrayList()

        toReturn.add(" ")
        // Only an empty String is shown as "None". Any other value, even an empty collection, is
        // shown through its string form.
        toReturn.add("${ChatColor.YELLOW}Current: ${ChatColor.RED}${if ((currentValue is String) && (currentValue == "")) {
            "None"
        } else {
            currentValue
        }}")

        return toReturn
    }

    override fun clicked(player: Player, slot: Int, click: ClickType) {
        if (this.predicate.test(this.rank, click)) {
            val cache = Venom.instance.api.rankHandler.cache

            // Make sure the defined rank exists.
            // Only ranks already held in the cache, keyed by lower-cased id, are written and
            // broadcast.
            if (!cache.containsKey(rank.id.toLowerCase())) {
                // A rank missing from the cache is neither saved nor broadcast, and the player
                // gets no message.
                return
            }

            // Schedule an update task for the runnable.
            Bukkit.getServer().scheduler.runTaskAsynchronously(Venom.instance, Runnable {
                // This runs off the main thread, and the packet is sent only after the update call
                // returns.
                Venom.instance.api.rankHandler.repository.update(this.rank)
                Venom.instance.api.databaseHandler.symbiote.sendPacket(Symbiote("RANK_UPDATE", this.rank))
            })
        } else if (this.prompt != null) {
            // The menu is closed first so the player can type into chat.
            player.closeInventory()
            // The conversation is modal and does not echo input. It ends on "/no" or after 25
            // seconds without input. Non-players get the refusal message instead.
            player.beginConversation(ConversationFactory(Venom.instance).withModality(true).withPrefix(NullConversationPrefix()).withFirstPrompt(this.prompt!!).withEscapeSequence("/no").withLocalEcho(false).withTimeout(25).thatExcludesNonPlayersWithMessage("Go away evil console!").buildConversation(player))
        }
    }
}
