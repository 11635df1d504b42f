/*
 * Asks for confirmation before deleting a rank. Declining reopens the rank editor. Confirming
 * removes the rank from the cache at once, then deletes it from the repository and sends a
 * RANK_DELETE packet on an async task.
 */
package cc.fenlador.venom.rank.menu.delete

import cc.fenlador.proton.menu.menus.ConfirmMenu
import cc.fenlador.proton.util.Callback
import cc.fenlador.symbiote.Symbiote
import cc.fenlador.venom.Venom
import cc.fenlador.venom.rank.data.Rank
import cc.fenlador.venom.rank.menu.RankEditorMenu
import org.bukkit.Bukkit
import org.bukkit.entity.Player

class RankDeleteMenu(rank: Rank, player: Player) : ConfirmMenu(title = "Delete Rank ${rank.displayName}", callback = object : Callback<Boolean> {
    override fun callback(value: Boolean) {
        if (!value) {
            RankEditorMenu().openMenu(player)
            return
        }

        // The cache is keyed by the lowercased id, the same key the edit menus check.
        Venom.instance.api.rankHandler.cache.remove(rank.id.toLowerCase())
        Bukkit.getServer().scheduler.runTaskAsynchronously(Venom.instance) {
            Venom.instance.api.rankHandler.repository.delete(rank)
            Venom.instance.api.databaseHandler.symbiote.sendPacket(Symbiote("RANK_DELETE", rank))
        }
    }
})
