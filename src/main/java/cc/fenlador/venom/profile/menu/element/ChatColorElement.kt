/*
 * Wool button for one chat colour. Clicking it checks permission and toggles the colour on the
 * player's cached profile. It then closes the menu, messages the player and saves the profile
 * through the repository.
 */
package cc.fenlador.venom.profile.menu.element

import cc.fenlador.proton.menu.Button
import cc.fenlador.venom.Venom
import cc.fenlador.venom.util.ColorUtil
import org.bukkit.Bukkit
import org.bukkit.ChatColor
import org.bukkit.DyeColor
import org.bukkit.Material
import org.bukkit.entity.Player
import org.bukkit.event.inventory.ClickType

class ChatColorElement(private val color: ChatColor) : Button() {
    /**
     * Computed once per button and reused in both the item name and the confirmation message.
     */
    private val properName = ColorUtil.getName(color)
    override fun getName(player: Player?): String {
        return color.toString() + properName
    }

    override fun getMaterial(player: Player?): Material {
        return Material.WOOL
    }

    override fun getDescription(player: Player): List<String> {
        return ArrayList()
    }

    override fun getDamageValue(player: Player?): Byte {
        // Uses white wool when ColorUtil finds no dye matching the colour.
        return (ColorUtil.findDyeColor(color) ?: DyeColor.WHITE).woolData
    }

    override fun clicked(player: Player, slot: Int, clickType: ClickType) {
        // Either the colour's own node, such as color.dark_red, or color.* grants access.
        if (!player.hasPermission("color." + color.name.lowercase())) {
            if (!player.hasPermission("color.*")) {
                player.sendMessage(ChatColor.RED.toString() + "No permission.")
                return
            }
        }

        val profile = Venom.instance.api.profileHandler.findById(player.uniqueId)
        if (profile != null) {
            // Clicking the colour already set resets it to WHITE; the enum name is stored, not the
            // colour code.
            profile.chatColor = if (profile.chatColor == color.name) ChatColor.WHITE.name else color.name

            // The repository update and message run on an async task, while closing the inventory
            // is scheduled back onto the main thread.
            Bukkit.getServer().scheduler.runTaskAsynchronously(Venom.instance) {
                Bukkit.getServer().scheduler.runTask(Venom.instance) { player.closeInventory() }
                player.sendMessage(ChatColor.GREEN.toString() + "Chat color has been set to "
                        + color + properName + ChatColor.GREEN + '.')
                Venom.instance.api.profileHandler.repository.update(profile)
            }
        } else {
            player.sendMessage(ChatColor.RED.toString() + "There was an issue updating your chat color..")
            player.closeInventory()
        }
    }
}
