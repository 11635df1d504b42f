/*
 * Confirmation step of rank creation. Declining reopens RankEditorMenu. Confirming saves the rank
 * through the repository and broadcasts a RANK_UPDATE packet off the main thread, then reopens the
 * editor.
 */
package cc.fenlador.venom.rank.menu.create

import cc.fenlador.proton.menu.menus.ConfirmMenu
import cc.fenlador.proton.util.Callback
import cc.fenlador.symbiote.Symbiote
import cc.fenlador.venom.Venom
import cc.fenlador.venom.rank.data.Rank
import cc.fenlador.venom.rank.menu.RankEditorMenu
import org.bukkit.Bukkit
import org.bukkit.entity.Player

class RankFinishMenu(rank: Rank, player: Player) : ConfirmMenu(
    "Create Rank ${rank.displayName}",
    object : Callback<Boolean> {
        override fun callback(value: Boolean) {
            if(!value) {
                RankEditorMenu().openMenu(player)
                return
            }

            // The database write and the packet send stay off the main thread, so the server tick
            // does not wait on them.
            Bukkit.getServer().scheduler.runTaskAsynchronously(Venom.instance, Runnable {
                Venom.instance.api.rankHandler.repository.update(rank)

                Venom.instance.api.databaseHandler.symbiote.sendPacket(
                    Symbiote(
                        "RANK_UPDATE",
                        rank
                    )
                )
            })
            // The editor reopens after 5 ticks regardless of the async save, so it may list the
            // cache as it stood before the new rank's packet arrives.
            Venom.instance.server.scheduler.runTaskLater(Venom.instance, {
                RankEditorMenu().openMenu(player)
            }, 5L)
        }
    }
)
