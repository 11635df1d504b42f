/*
 * Collects an evidence URL in a Bukkit chat conversation and attaches it to a punishment.
 * acceptInput checks the reply against LINK_FILTER and appends an Evidence entry only on a match.
 * It then saves the punishment through the repository off the main thread and reopens
 * PunishmentEvidenceMenu with the same previous menu. The conversation ends after one reply in
 * every branch.
 */
package cc.fenlador.venom.punishment.prompt

import cc.fenlador.proton.menu.Menu
import cc.fenlador.venom.Venom
import cc.fenlador.venom.punishment.data.Punishment
import cc.fenlador.venom.punishment.menu.evidence.PunishmentEvidenceMenu

import java.util.regex.Pattern

import org.bukkit.Bukkit
import org.bukkit.ChatColor
import org.bukkit.conversations.ConversationContext
import org.bukkit.conversations.Prompt
import org.bukkit.conversations.StringPrompt
import org.bukkit.entity.Player

/**
 * Handles a prompt for providing evidence to an existing [punishment]
 */
class PunishmentEvidencePrompt(private val punishment: Punishment, private val previous: Menu) : StringPrompt() {

    companion object {
        val LINK_FILTER: Pattern = Pattern.compile("^(http://www\\.|https://www\\.|http://|https://)?[a-z0-9]+([\\-.][a-z0-9]+)*\\.[a-z]{2,5}(:[0-9]{1,5})?(/.*)?$")
    }

    override fun getPromptText(context: ConversationContext): String {
        return (ChatColor.YELLOW.toString() +
                "Please provide an url to provide evidence for this punishment, or type "
                + ChatColor.RED + "\"cancel\""
                + ChatColor.YELLOW + " to cancel.")
    }

    override fun acceptInput(context: ConversationContext, input: String): Prompt? {
        val player = context.forWhom as Player

        if (input.equals("cancel", ignoreCase = true)) {
            context.forWhom.sendRawMessage(ChatColor.RED.toString() + "Cancelled providing evidence.")
        } else {
            val linkMatcher = LINK_FILTER.matcher(input)
            if (!linkMatcher.matches()) {
                context.forWhom.sendRawMessage(ChatColor.RED.toString() + "This link is invalid.")
            } else {
                this.punishment.evidence.add(Punishment.Evidence(input, player.uniqueId))
            }
        }

        // The save and the menu reopen run for cancel and invalid input too, so the player always
        // returns to the menu; storage runs asynchronously, then runTask moves the reopen back to
        // the main thread where inventories are opened.
        Bukkit.getServer().scheduler.runTaskAsynchronously(Venom.instance, Runnable {
            if (!Venom.instance.api.punishmentHandler.repository.update(this.punishment)) {
                player.sendMessage(ChatColor.RED.toString() + "There was an issue providing evidence, please contact an owner/developer if this keeps occuring.")
            }

            // Resend the evidence menu.
            Bukkit.getServer().scheduler.runTask(Venom.instance, Runnable { PunishmentEvidenceMenu(this.punishment, this.previous).openMenu(player) })
        })

        return Prompt.END_OF_CONVERSATION
    }
}
