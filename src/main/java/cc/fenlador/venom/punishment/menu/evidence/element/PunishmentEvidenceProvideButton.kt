/*
 * Offers a sign button that, when clicked, closes the menu and starts a chat conversation with the
 * player, beginning at the evidence prompt for the given punishment and carrying the previous menu
 * along to that prompt.
 */
package cc.fenlador.venom.punishment.menu.evidence.element

import cc.fenlador.proton.menu.Button
import cc.fenlador.proton.menu.Menu
import cc.fenlador.venom.Venom
import cc.fenlador.venom.punishment.data.Punishment
import cc.fenlador.venom.punishment.prompt.PunishmentEvidencePrompt

import org.bukkit.ChatColor
import org.bukkit.Material
import org.bukkit.conversations.ConversationFactory
import org.bukkit.conversations.NullConversationPrefix
import org.bukkit.entity.Player
import org.bukkit.event.inventory.ClickType

class PunishmentEvidenceProvideButton(private val punishment: Punishment, private val previous: Menu) : Button() {

    override fun getName(player: Player?): String {
        return "${ChatColor.GREEN}${ChatColor.BOLD}Add Evidence"
    }

    override fun getMaterial(player: Player?): Material {
        return Material.SIGN
    }

    override fun getDescription(player: Player?): List<String> {
        return ArrayList()
    }

    override fun clicked(player: Player, slot: Int, clickType: ClickType) {
        // Closing the inventory lets the player open chat to answer the prompt.
        player.closeInventory()
        // Modal, so other chat is held back during the prompt. Typing /no ends it, the player's
        // input isn't echoed back, the conversation times out after 300 seconds, and non-players
        // are refused with a message.
        player.beginConversation(ConversationFactory(Venom.instance)
            .withModality(true)
            .withPrefix(NullConversationPrefix())
            .withFirstPrompt(PunishmentEvidencePrompt(punishment, previous))
            .withEscapeSequence("/no")
            .withLocalEcho(false)
            .withTimeout(300)
            .thatExcludesNonPlayersWithMessage("Go away evil console!")
            .buildConversation(player))
    }

}
