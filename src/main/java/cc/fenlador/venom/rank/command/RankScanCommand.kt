/*
 * Scans the stored grants for one rank and counts the active, non-voided grants held by each
 * target player. It then reports each player's count and the time taken to the sender. The query
 * reads the grant collection directly, and each document is turned into a Grant through JSON.
 */
package cc.fenlador.venom.rank.command

import cc.fenlador.proton.command.Command
import cc.fenlador.proton.command.param.Parameter
import cc.fenlador.venom.Venom
import cc.fenlador.venom.grant.data.Grant
import cc.fenlador.venom.rank.data.Rank
import cc.fenlador.venom.util.PlayerUtil
import com.mongodb.client.model.Filters
import org.apache.commons.lang.StringUtils
import org.bukkit.ChatColor
import org.bukkit.command.CommandSender
import java.util.UUID

object RankScanCommand {

    @JvmStatic
    @Command(names = ["rank scan"], permission = "command.rank.scan", hidden = true, async = true)
    fun execute(sender: CommandSender, @Parameter(name = "rank") rank: Rank) {
        // Maps each target player to the number of qualifying grants they hold for this rank.
        val scanned = hashMapOf<UUID, Int>()

        val start = System.currentTimeMillis()
        // The rank field is matched exactly against the rank's id, so its case must match what the
        // grants store.
        val cursor = Venom.instance.api.grantHandler.repository.collection
            .find(Filters.eq("rank", rank.id))
            .iterator()

        while (cursor.hasNext()) {
            val document = cursor.next()
            val grant = Venom.instance.api.gson.fromJson(document.toJson(), Grant::class.java)

            // Removed, expired or voided grants are skipped, so a player holding only such grants
            // is not listed.
            if (grant.isActive && !grant.isVoided) {
                // For example, three qualifying grants for one player leave that entry at 3, and
                // the message then uses the plural "grants".
                if (scanned.containsKey(grant.target)) {
                    scanned[grant.target] = scanned[grant.target]!! + 1
                } else {
                    scanned[grant.target] = 1
                }
            }
        }

        // The time covers only the query and the counting, not the messages sent afterwards.
        val time = System.currentTimeMillis() - start

        if (scanned.isEmpty()) {
            sender.sendMessage("${ChatColor.RED}No player has ${rank.displayName}${ChatColor.RED} granted.")
            return
        }

        scanned.forEach { (key, value) ->
            sender.sendMessage("${PlayerUtil.getDisplayName(key, Venom.instance.serverHandler.server)} ${ChatColor.GREEN}has ${ChatColor.RED}${value} ${rank.displayName}${ChatColor.GREEN} grant${if (value != 1) "s" else ""}.")
        }

        sender.sendMessage("${ChatColor.YELLOW}${ChatColor.STRIKETHROUGH}${StringUtils.repeat("-", 25)}")
        sender.sendMessage("${ChatColor.GREEN}Scanned ranks in ${ChatColor.RED}${time}ms${ChatColor.GREEN}.")
    }

}
