/*
 * Builds a 27-slot editor for one rank: slots 10–16 hold a RankEditButton per trait, 18 goes back
 * to RankEditorMenu, and 22 finishes or deletes the rank. Colour, prefix and priority use a
 * RankEditPrompt whose BiFunction checks the chat input, writes it to the rank and returns whether
 * it was accepted. Permissions use RankPermissionPrompt, while metadata, inherits and evidence
 * open menus of their own. The buttons are rebuilt on each getButtons call, so every shown value
 * reflects the rank's fields at that moment.
 */
package cc.fenlador.venom.rank.menu

import cc.fenlador.proton.menu.Button
import cc.fenlador.proton.menu.Menu
import cc.fenlador.proton.menu.buttons.BackButton
import cc.fenlador.venom.Venom
import cc.fenlador.venom.rank.data.Rank
import cc.fenlador.venom.rank.menu.create.RankFinishMenu
import cc.fenlador.venom.rank.menu.delete.RankDeleteMenu
import cc.fenlador.venom.rank.menu.edit.RankEvidenceMenu
import cc.fenlador.venom.rank.menu.edit.RankInheritsMenu
import cc.fenlador.venom.rank.menu.edit.RankMetadataMenu
import cc.fenlador.venom.rank.menu.element.edit.RankEditButton
import cc.fenlador.venom.rank.prompt.RankEditPrompt
import cc.fenlador.venom.rank.prompt.RankPermissionPrompt
import cc.fenlador.venom.util.ColorUtil
import org.bukkit.ChatColor
import org.bukkit.Material
import org.bukkit.conversations.ConversationContext
import org.bukkit.entity.Player
import org.bukkit.event.inventory.ClickType
import java.util.function.BiFunction
import java.util.function.BiPredicate

/**
 * Edits one rank. A rank not cached yet is new: it gets a finish button that saves it, while a
 * cached rank gets a delete button instead.
 */
class RankEditMenu(private val rank: Rank) : Menu() {

    /**
     * Three rows of nine. Slots 10–16 are the middle row without its edge slots.
     */
    override fun size(player: Player): Int {
        return 27
    }

    override fun getTitle(player: Player): String {
        return "Edit ${rank.displayName}"
    }

    override fun getButtons(player: Player): MutableMap<Int, Button> {
        val toReturn = HashMap<Int, Button>()

        // The current colour is shown with § turned back into &, so "§c§l" displays as "&c&l".
        // Input "&4&l" translates to "§4§l" and is accepted, while "red" translates to nothing and
        // is rejected with false.
        toReturn[10] = RankEditButton(rank, "Color", rank.color.replace('§', '&'), Material.WOOL, colorData(), NO_CHANGE, RankEditPrompt(rank, "color", BiFunction<Rank, Pair<ConversationContext, String>, Boolean> { edited, (context, input) ->
            val color = ChatColor.translateAlternateColorCodes('&', input)
            // The whole string must be one or more § codes: a colour 0–9 or a–f, or a format k–o
            // or r, in either case.
            if (!COLOR_PATTERN.matches(color)) {
                context.forWhom.sendRawMessage("${ChatColor.RED}\"$input\" is not a color code, such as &c or &4&l.")
                return@BiFunction false
            }

            edited.color = color
            true
        }))

        // Any other input is taken as typed after translating & codes. Blank input therefore also
        // gives an empty prefix.
        toReturn[11] = RankEditButton(rank, "Prefix", rank.prefix.replace('§', '&'), Material.NAME_TAG, 0, NO_CHANGE, RankEditPrompt(rank, "prefix", BiFunction<Rank, Pair<ConversationContext, String>, Boolean> { edited, (_, input) ->
            // "none" clears the prefix.
            edited.prefix = if (input.equals("none", ignoreCase = true)) "" else ChatColor.translateAlternateColorCodes('&', input)
            true
        }))

        // Trimming lets " 5 " pass. "5.5" and "abc" fail, and negatives such as "-3" are accepted.
        toReturn[12] = RankEditButton(rank, "Priority", rank.priority, Material.ANVIL, 0, NO_CHANGE, RankEditPrompt(rank, "priority", BiFunction<Rank, Pair<ConversationContext, String>, Boolean> { edited, (context, input) ->
            val priority = input.trim().toIntOrNull()
            if (priority == null) {
                context.forWhom.sendRawMessage("${ChatColor.RED}\"$input\" is not a whole number.")
                return@BiFunction false
            }

            edited.priority = priority
            true
        }))

        // Permissions are sorted alphabetically for display only; the rank's own collection is not
        // reordered.
        toReturn[13] = RankEditButton(rank, "Permissions", rank.permissions.sorted().joinToString(", "), Material.PAPER, 0, NO_CHANGE, RankPermissionPrompt(rank))

        // These traits are edited in menus of their own: the predicate opens the menu and reports
        // no change, and with no prompt the button does nothing more.
        toReturn[14] = RankEditButton(rank, "Metadata", rank.metadata.joinToString(", ") { it.displayName }, Material.BEACON, 0, BiPredicate { edited, _ ->
            RankMetadataMenu(edited).openMenu(player)
            false
        })

        toReturn[15] = RankEditButton(rank, "Inherits", rank.inherits.sorted().joinToString(", "), Material.BOOK, 0, BiPredicate { edited, _ ->
            RankInheritsMenu(edited).openMenu(player)
            false
        })

        toReturn[16] = RankEditButton(rank, "Evidence", rank.evidenceRequired.joinToString(", ") { it.name }, Material.BOOK_AND_QUILL, 0, BiPredicate { edited, _ ->
            RankEvidenceMenu(edited).openMenu(player)
            false
        })

        toReturn[18] = BackButton(menu = RankEditorMenu())

        // Cache keys are lowercased ids.
        toReturn[22] = if (Venom.instance.api.rankHandler.cache.containsKey(rank.id.lowercase())) {
            object : Button() {
                override fun getName(player: Player?): String {
                    return "${ChatColor.RED}${ChatColor.BOLD}Delete Rank"
                }

                override fun getMaterial(player: Player?): Material {
                    return Material.REDSTONE_BLOCK
                }

                override fun getDescription(player: Player?): List<String> {
                    return arrayListOf(" ", "${ChatColor.YELLOW}Deletes ${rank.displayName}${ChatColor.YELLOW} on every server.")
                }

                override fun clicked(player: Player, slot: Int, clickType: ClickType) {
                    RankDeleteMenu(rank, player).openMenu(player)
                }
            }
        } else {
            object : Button() {
                override fun getName(player: Player?): String {
                    return "${ChatColor.GREEN}${ChatColor.BOLD}Finish Rank"
                }

                override fun getMaterial(player: Player?): Material {
                    return Material.EMERALD_BLOCK
                }

                override fun getDescription(player: Player?): List<String> {
                    return arrayListOf(" ", "${ChatColor.YELLOW}Creates ${rank.displayName}${ChatColor.YELLOW} on every server.")
                }

                override fun clicked(player: Player, slot: Int, clickType: ClickType) {
                    RankFinishMenu(rank, player).openMenu(player)
                }
            }
        }

        return toReturn
    }

    /**
     * The wool shade of the rank's last colour code.
     */
    private fun colorData(): Int {
        // Both & and § forms are normalised, and then only hex digits are captured. "&c&l" becomes
        // "§c§l", which matches only "c", because l is a format code. With no colour code the
        // result is 'f', and 'C' is lowercased before lookup.
        val code = Regex("§([0-9a-fA-F])").findAll(rank.color.replace('&', '§')).lastOrNull()?.groupValues?.get(1)?.get(0) ?: 'f'
        // woolData is a byte and is widened to Int for RankEditButton.
        return ColorUtil.findDyeColorByChar(code.lowercaseChar()).woolData.toInt()
    }

    companion object {
        /**
         * A click predicate that changes nothing. It is used where the prompt does the editing.
         */
        private val NO_CHANGE = BiPredicate<Rank, ClickType> { _, _ -> false }
        /**
         * Format codes are allowed as well as colours, so a colour such as "§4§l" passes.
         */
        private val COLOR_PATTERN = Regex("(§[0-9a-fk-orA-FK-OR])+")
    }

}
