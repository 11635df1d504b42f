/*
 * Reads the grant duration as the last prompt of the grant chat conversation, then either grants a
 * subscription rank at once or opens the scope menu for other ranks. GrantReasonPrompt supplies
 * the rank, reason and target profile, and every input path ends the conversation.
 */
package cc.fenlador.venom.grant.prompt

import cc.fenlador.venom.Venom
import cc.fenlador.venom.grant.menu.apply.ScopeMenu
import cc.fenlador.venom.profile.mojang.MojangProfile
import cc.fenlador.venom.rank.data.Rank
import cc.fenlador.venom.util.TimeUtil
import org.apache.commons.lang.StringUtils
import org.bukkit.Bukkit
import org.bukkit.ChatColor
import org.bukkit.conversations.ConversationContext
import org.bukkit.conversations.Prompt
import org.bukkit.conversations.StringPrompt
import org.bukkit.entity.Player

class GrantLengthPrompt(private val rank: Rank, private val reason: String, private val mojangProfile: MojangProfile) : StringPrompt() {

    override fun getPromptText(context: ConversationContext): String {
        return ChatColor.YELLOW.toString() + "Please type a duration for this grant, (\"perm\" for permanent) " + "or type " + ChatColor.RED + "\"cancel\" " + ChatColor.YELLOW + " to cancel."
    }

    override fun acceptInput(context: ConversationContext, input: String): Prompt? {
        if (input.equals("cancel", ignoreCase = true)) {
            context.forWhom.sendRawMessage(ChatColor.RED.toString() + "Granting cancelled.")
            return END_OF_CONVERSATION
        }

        // Any input starting with "perm", such as "permanent", skips parsing and leaves duration
        // at 0; other input goes to TimeUtil.parseTime, whose negative result counts as invalid.
        var duration = 0L
        val startsWithPerm = StringUtils.startsWithIgnoreCase(input, "perm")
        if (!startsWithPerm) {
            duration = TimeUtil.parseTime(input)
        }

        if (duration < 0 && !startsWithPerm) {
            context.forWhom.sendRawMessage(ChatColor.RED.toString() + "Invalid duration.")
        } else if (duration <= 0 && rank.isSubscription) {
            context.forWhom.sendRawMessage(ChatColor.RED.toString() + "You cannot grant a subscription permanently.")
        } else if (rank.isSubscription) {
            // Subscriptions skip the scope menu and are granted asynchronously with an empty scope
            // set and the typing player's UUID.
            Bukkit.getServer().scheduler.runTaskAsynchronously(Venom.instance, object : Runnable {
                override fun run() {
                    Venom.instance.api.grantHandler.grant(rank, mojangProfile.id, (context.forWhom as Player).uniqueId, reason, HashSet(), duration)

                    context.forWhom.sendRawMessage(ChatColor.GREEN.toString() + "Granted " + ChatColor.WHITE + mojangProfile.displayName + ' ' + rank.displayName + ChatColor.GREEN + " subscription for " + TimeUtil.formatIntoDetailedString(duration) + '.')
                }
            })
        } else {
            // Non-subscription ranks carry the duration, 0 for "perm", into the scope menu.
            ScopeMenu(rank, reason, duration, mojangProfile).openMenu(context.forWhom as Player)
        }

        return END_OF_CONVERSATION
    }
}
