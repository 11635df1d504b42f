package cc.fenlador.venom.api.command

import cc.fenlador.proton.command.Command
import cc.fenlador.proton.command.param.Parameter
import cc.fenlador.venom.util.PlayerUtil
import org.bukkit.ChatColor
import org.bukkit.command.CommandSender
import java.util.UUID

object ConvertCommand {

    /**
     * A UUID is answered with the player's name, anything else is taken as a name and answered
     * with the UUID. Both come from the known names and UUIDs; unknown players get a refusal.
     */
    @Command(names = ["convert"], permission = "command.convert", description = "Convert a player's name to their UUID, or a UUID to the name.", async = true)
    @JvmStatic
    fun execute(sender: CommandSender, @Parameter(name = "name|uuid") input: String) {
        val uuid = try {
            UUID.fromString(input)
        } catch (ex: IllegalArgumentException) {
            null
        }

        if (uuid != null) {
            // The name lookup answers with the UUID itself when no name is known.
            val name = PlayerUtil.getName(uuid)

            if (name.equals(uuid.toString(), true)) {
                sender.sendMessage("${ChatColor.RED}No player with the UUID ${ChatColor.YELLOW}$uuid${ChatColor.RED} is known.")
                return
            }

            sender.sendMessage("${ChatColor.YELLOW}$uuid${ChatColor.GREEN} is ${ChatColor.YELLOW}$name${ChatColor.GREEN}.")
            return
        }

        val found = PlayerUtil.getUuid(input)

        if (found == null) {
            sender.sendMessage("${ChatColor.RED}No player named ${ChatColor.YELLOW}$input${ChatColor.RED} is known.")
            return
        }

        sender.sendMessage("${ChatColor.YELLOW}${PlayerUtil.getName(found)}${ChatColor.GREEN}'s UUID is ${ChatColor.YELLOW}$found${ChatColor.GREEN}.")
    }

}
