package cc.fenlador.venom.tag.menu.element.create

import cc.fenlador.proton.menu.Button
import cc.fenlador.venom.Venom
import cc.fenlador.venom.tag.prompt.TagCreatePrompt
import org.bukkit.ChatColor
import org.bukkit.Material
import org.bukkit.conversations.ConversationFactory
import org.bukkit.conversations.NullConversationPrefix
import org.bukkit.entity.Player
import org.bukkit.event.inventory.ClickType

/**
 * Asks for the new tag's name in chat; the prompt then opens the edit menu for it.
 */
class TagCreateButton : Button() {

    override fun getName(player: Player?): String {
        return "${ChatColor.GREEN}${ChatColor.BOLD}Create Tag"
    }

    override fun getMaterial(player: Player?): Material {
        return Material.EMERALD
    }

    override fun getDescription(player: Player?): List<String> {
        return arrayListOf(" ", "${ChatColor.YELLOW}Click to create a new tag.")
    }

    override fun clicked(player: Player, slot: Int, clickType: ClickType) {
        // Closed first so the answer typed in chat reaches the prompt.
        player.closeInventory()
        player.beginConversation(ConversationFactory(Venom.instance).withModality(true).withPrefix(NullConversationPrefix()).withFirstPrompt(TagCreatePrompt()).withEscapeSequence("/no").withLocalEcho(false).withTimeout(25).thatExcludesNonPlayersWithMessage("Go away evil console!").buildConversation(player))
    }

}
