/*
 * Shows one rank in GrantRankMenu as coloured wool, with its priority and subscription flag. On
 * click it moves the granter from the menu into a chat conversation that starts with
 * GrantReasonPrompt for this rank and target.
 */
package cc.fenlador.venom.grant.menu.apply.element

import cc.fenlador.proton.menu.Button
import cc.fenlador.venom.Venom
import cc.fenlador.venom.grant.prompt.GrantReasonPrompt
import cc.fenlador.venom.profile.mojang.MojangProfile
import cc.fenlador.venom.rank.data.Rank
import cc.fenlador.venom.util.ColorUtil
import org.bukkit.ChatColor
import org.bukkit.Material
import org.bukkit.conversations.ConversationFactory
import org.bukkit.conversations.NullConversationPrefix
import org.bukkit.entity.Player
import org.bukkit.event.inventory.ClickType

class GrantRankButton(private val rank: Rank, private val mojangProfile: MojangProfile) : Button() {

    override fun getName(player: Player?): String {
        return rank.displayName
    }

    override fun getMaterial(player: Player?): Material {
        return Material.WOOL
    }

    override fun getDescription(player: Player?): List<String> {
        return arrayListOf(
            " ",
            "${ChatColor.YELLOW}Priority: ${ChatColor.RED}${rank.priority}",
            "${ChatColor.YELLOW}Subscription: ${ChatColor.RED}${if (rank.isSubscription) "Yes" else "No"}",
            " ",
            "${ChatColor.GREEN}Click to grant ${rank.displayName}${ChatColor.GREEN} to ${ChatColor.WHITE}${mojangProfile.displayName}${ChatColor.GREEN}."
        )
    }

    /**
     * For a colour of "&c", only the last character 'c' is passed to ColorUtil. An empty colour
     * falls back to a data value of 0, since last() would throw on an empty string.
     */
    override fun getDamageValue(player: Player?): Byte {
        // The wool takes the rank's colour: the code after its last & or §.
        return if (rank.color.isEmpty()) 0.toByte() else ColorUtil.findDyeColorByChar(rank.color.last()).woolData
    }

    override fun clicked(player: Player, slot: Int, clickType: ClickType) {
        // The menu is closed first so the reason can be typed in chat.
        player.closeInventory()
        // The conversation is modal, so other chat is held back from the player while it runs.
        // Typed input is not echoed back. The conversation ends when the player types /no, and it
        // times out after 25 seconds without input. Non-players are turned away with a message.
        player.beginConversation(ConversationFactory(Venom.instance)
                .withModality(true)
                .withPrefix(NullConversationPrefix())
                .withFirstPrompt(GrantReasonPrompt(rank, mojangProfile))
                .withEscapeSequence("/no")
                .withLocalEcho(false)
                .withTimeout(25)
                .thatExcludesNonPlayersWithMessage("Go away evil console!")
                .buildConversation(player)
        )
    }

}
