/*
 * Turns command text into a UUID by trying, in order, "self", an online player, UUID text and then
 * the known-names store. Each failure messages the sender and returns null.
 */
package cc.fenlador.venom.profile.provider

import cc.fenlador.proton.command.param.ParameterType
import cc.fenlador.venom.Venom
import org.bukkit.Bukkit
import org.bukkit.ChatColor
import org.bukkit.command.CommandSender
import org.bukkit.entity.Player
import java.util.UUID

/**
 * Resolves "self", an online player's name, a UUID, or the name of anyone who has joined before.
 */
class UUIDParameterProvider : ParameterType<UUID> {

    override fun transform(sender: CommandSender, source: String): UUID? {
        if (source.equals("self", ignoreCase = true)) {
            if (sender is Player) {
                return sender.uniqueId
            }

            sender.sendMessage("${ChatColor.RED}The console cannot use \"self\".")
            return null
        }

        Bukkit.getPlayer(source)?.let { return it.uniqueId }

        // Text that matches the pattern is parsed directly, with no check that this UUID ever
        // joined.
        if (UUID_PATTERN.matches(source)) {
            return UUID.fromString(source)
        }

        // findId lowercases the name, so "Steve" and "steve" resolve to the same UUID.
        return Venom.instance.api.profileHandler.findId(source)
            ?: run {
                sender.sendMessage("${ChatColor.RED}$source has never joined the server.")
                null
            }
    }

    companion object {
        private val UUID_PATTERN = Regex("[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}")
    }

}
