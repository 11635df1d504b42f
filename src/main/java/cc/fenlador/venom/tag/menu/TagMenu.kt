/*
 * A paginated menu lets a player pick their active tag from the tags that pass
 * isReadyForProduction, ordered by ascending priority. The player's profile is looked up once when
 * the buttons are built and is shared by every tag button. Each button checks the permission
 * prefix.<id> or prefix.* both to pick its icon and to allow a click. A permitted click clears any
 * custom tag, toggles the chosen tag, saves the profile asynchronously and closes the menu.
 */
package cc.fenlador.venom.tag.menu

import cc.fenlador.proton.menu.Button
import cc.fenlador.proton.menu.pagination.PaginatedMenu
import cc.fenlador.venom.Venom
import cc.fenlador.venom.profile.data.Profile
import org.bukkit.Bukkit
import org.bukkit.ChatColor
import org.bukkit.Material
import org.bukkit.entity.Player
import org.bukkit.event.inventory.ClickType

class TagMenu : PaginatedMenu() {
    override fun getPrePaginatedTitle(player: Player?): String = "${ChatColor.BLUE}Tags"

    override fun getAllPagesButtons(player: Player): Map<Int, Button> {
        val toReturn = hashMapOf<Int, Button>()
        val profileHandler = Venom.instance.api.profileHandler
        val profile: Profile? = profileHandler.findById(player.uniqueId)
        // This sorts in ascending order, the opposite of the editor menu, so lower priority values
        // come first.
        val tags = Venom.instance.api.tagHandler.cache.values.filter { it.isReadyForProduction() }.sortedBy { it.priority }

        for (tag in tags) {
            // Keying by the map's current size gives consecutive slots 0, 1, 2 and so on, in
            // sorted order.
            toReturn[toReturn.size] = object : Button() {
                override fun getName(player: Player?): String {
                    return tag.displayName
                }

                // the icon reflects the permissions of the player the menu was built for
                override fun getMaterial(viewer: Player?): Material {
                    // The tag id is lowercased for the permission node, so a tag with id "VIP"
                    // checks prefix.vip.
                    val id = tag.id.toLowerCase()
                    return if (player.hasPermission("prefix.$id") || player.hasPermission("prefix.*")) Material.NAME_TAG else Material.BEDROCK
                }

                override fun getDescription(player: Player?): List<String> {
                    return arrayListOf(" ", tag.prefix)
                }

                override fun clicked(player: Player, slot: Int, clickType: ClickType) {
                    val id = tag.id.toLowerCase()
                    if (!player.hasPermission("prefix.$id") && !player.hasPermission("prefix.*")) {
                        player.sendMessage("${ChatColor.RED}No permission.")
                        player.closeInventory()
                        return
                    }

                    // The profile is null if findById found none when the menu was built; the
                    // click then only reports an error.
                    if (profile == null) {
                        player.sendMessage("${ChatColor.RED}There was an issue updating your tag..")
                        player.closeInventory()
                        return
                    }

                    //remove custom tag if it exists
                    if (profile.customTag != null) {
                        profile.customTag = null
                    }

                    // Clicking the tag that is already selected sets the tag to an empty string,
                    // so selecting "vip" twice clears it.
                    profile.tag = if (profile.tag == tag.id) "" else tag.id
                    Bukkit.getServer().scheduler.runTaskAsynchronously(Venom.instance) {
                        if (!Venom.instance.api.profileHandler.repository.update(profile)) {
                            player.sendMessage("${ChatColor.RED}There was an issue updating your tag..")
                            // The inventory is closed through runTask, which runs it back on the
                            // main server thread.
                            Bukkit.getServer().scheduler.runTask(Venom.instance) { player.closeInventory() }
                        }
                    }

                    // This runs before the asynchronous save finishes, so a failed save sends its
                    // error after the success message.
                    player.closeInventory()
                    player.sendMessage("${ChatColor.GREEN}Your tag has been set to: ${tag.prefix}")
                }
            }
        }

        return toReturn
    }
}
