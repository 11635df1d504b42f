/*
 * Asks for a pardon reason in a Bukkit conversation and hands it to the punishment handler.
 * "cancel" in any letter case ends the conversation without a pardon, and any other reply, even an
 * empty one, becomes the reason.
 */
package cc.fenlador.venom.punishment.prompt

import cc.fenlador.venom.Venom
import cc.fenlador.venom.profile.mojang.MojangProfile
import cc.fenlador.venom.punishment.data.Punishment
import cc.fenlador.venom.util.PlayerUtil

import org.bukkit.Bukkit
import org.bukkit.ChatColor
import org.bukkit.conversations.ConversationContext
import org.bukkit.conversations.Prompt
import org.bukkit.conversations.StringPrompt
import org.bukkit.entity.Player

/**
 * Handles a prompt for providing a reason for removing an existing [punishment]
 */
class PunishmentRemoveReasonPrompt(
    private val punishment: Punishment,
    private val mojangProfile: MojangProfile
) : StringPrompt() {

    override fun getPromptText(context: ConversationContext): String {
        return (ChatColor.YELLOW.toString() +
                "Please type a reason for this punishment to be pardoned, or type "
                + ChatColor.RED + "\"cancel\""
                + ChatColor.YELLOW + " to cancel.")
    }

    override fun acceptInput(context: ConversationContext, input: String): Prompt? {
        if (input.equals("cancel", ignoreCase = true)) {
            context.forWhom.sendRawMessage(ChatColor.RED.toString() + "Cancelled pardoning punishment.")
            return Prompt.END_OF_CONVERSATION
        }

        // The pardon runs off the main thread with the issuer's UUID, the typed reason, a fixed
        // true flag and display names for the punished profile and the issuer; the conversation
        // has already ended by then and no result is reported back.
        Bukkit.getServer().scheduler.runTaskAsynchronously(Venom.instance, Runnable {
						Venom.instance.api.punishmentHandler.pardon(
							punishment,
							(context.forWhom as Player).uniqueId,
							input,
							true,
							PlayerUtil.getDisplayName(mojangProfile.id, mojangProfile.name, Venom.instance.serverHandler.server),
							PlayerUtil.getDisplayName((context.forWhom as Player).uniqueId, (context.forWhom as Player).name, Venom.instance.serverHandler.server)
						)
        })

        return Prompt.END_OF_CONVERSATION
    }
}
