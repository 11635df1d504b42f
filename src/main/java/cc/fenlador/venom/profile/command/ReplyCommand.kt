/*
 * Answers the partner stored for the sender in ServerHandler.replies, running asynchronously.
 * Unlike the message command, it also refuses when the sender's own receiveMessages setting is
 * off. The partner is resolved through the Bukkit server, so a partner who has gone offline
 * produces a notice instead of a message. The bypass, ignore and echo-then-drop steps follow the
 * message command. Only the partner's entry is rewritten to point back at the sender, while the
 * sender's own entry is left unchanged.
 */
package cc.fenlador.venom.profile.command

import cc.fenlador.proton.command.Command
import cc.fenlador.proton.command.param.Parameter
import cc.fenlador.venom.Venom
import cc.fenlador.venom.server.ServerHandler
import org.bukkit.Bukkit
import org.bukkit.ChatColor
import org.bukkit.Sound
import org.bukkit.entity.Player
import java.util.UUID

object ReplyCommand {

    @JvmStatic
    @Command(names = ["reply", "r"], async = true, permission = "")
    fun execute(player: Player, @Parameter(name = "message", wildcard = true) message: String) {
        // Null when neither a message nor a reply has recorded a partner for this player.
        val uuid: UUID? = ServerHandler.replies[player.uniqueId]
        if (uuid == null) {
            player.sendMessage("${ChatColor.RED}You have no one to reply to.")
            return
        }

        val profile = Venom.instance.api.profileHandler.findById(player.uniqueId)
        if (profile == null) {
            player.sendMessage("${ChatColor.RED}There was an issue processing your message..")
            return
        }

        if (!profile.settings.receiveMessages) {
            player.sendMessage("${ChatColor.RED}You have private messages disabled.")
            return
        }

        val target = Bukkit.getServer().getPlayer(uuid)
        // This overload takes only the UUID and is called before the online check, so the notice
        // below can still name a partner who has logged off.
        val targetDisplay = Venom.instance.api.grantHandler.findDisplayName(uuid, Venom.instance.serverHandler.server)
        if (target == null) {
            player.sendMessage("$targetDisplay${ChatColor.RED} is no longer online.")
            return
        }

        val targetProfile = Venom.instance.api.profileHandler.findById(uuid)
        if (targetProfile == null) {
            player.sendMessage("${ChatColor.RED}There was an issue processing your message..")
            return
        }

        if (!player.hasPermission("command.message.bypass") && !targetProfile.settings.receiveMessages) {
            player.sendMessage("$targetDisplay ${ChatColor.RED}has private messages disabled.")
            return
        }

        if (profile.ignore.contains(uuid)) {
            player.sendMessage("${ChatColor.RED}You cannot message $targetDisplay${ChatColor.RED} as you have them ignored.")
            return
        }

        player.sendMessage("${ChatColor.GRAY}(To $targetDisplay${ChatColor.GRAY}) $message")

        // The sender still sees the message, but an ignoring target never receives it
        if (targetProfile.ignore.contains(player.uniqueId)) {
            return
        }

        val senderDisplay = Venom.instance.api.grantHandler.findDisplayName(player.uniqueId, player.name, Venom.instance.serverHandler.server)
        if (targetProfile.settings.receiveMessagingSounds) {
            target.playSound(target.location, Sound.SUCCESSFUL_HIT, 1.0f, 1.0f)
        }

        // Reached only after the ignore check, so a partner who ignores the sender keeps their
        // previous reply target, and the entry is set before the message is delivered.
        ServerHandler.replies[uuid] = player.uniqueId
        target.sendMessage("${ChatColor.GRAY}(From $senderDisplay${ChatColor.GRAY}) $message")
    }

}
