/*
 * Opens a menu of punishments a player issued that still need evidence. It first picks whose
 * record to show, then finds that player's best rank. The rank's evidenceRequired set decides
 * which punishment types are fetched by sender, and those results are filtered with
 * isEvidenceRequired.
 */
package cc.fenlador.venom.punishment.command.evidence

import cc.fenlador.proton.command.Command
import cc.fenlador.proton.command.param.Parameter
import cc.fenlador.venom.Venom
import cc.fenlador.venom.profile.mojang.MojangProfile
import cc.fenlador.venom.punishment.menu.evidence.PunishmentUnresolvedMenu
import cc.fenlador.venom.util.PlayerUtil

import java.util.UUID

import kotlin.jvm.JvmStatic

import org.bukkit.ChatColor
import org.bukkit.entity.Player

object UnresolvedPunishmentsCommand {

    @JvmStatic
    @Command(
            names = ["unresolvedpunishments"],
            async = true,
            hidden = false,
            permission = "punishment.unresolved"
    )
    /**
     * The player parameter defaults to "self". When a non-op names someone else, the command does
     * not refuse but quietly shows the caller's own record.
     */
    fun execute(
            player: Player,
            @Parameter(name = "player", defaultValue = "self") target: UUID
    ) {
        // Non-op players can only look up themselves.
        val uuid = if (target != player.uniqueId && !player.isOp) {
            player.uniqueId
        } else {
            target
        }

        val grants = Venom.instance.api.grantHandler.repository.findAllByPlayer(uuid)
        // A UUID present in the global grant map is ranked by findBestRank(uuid) alone. Otherwise
        // the best rank is computed from the fetched grants, scoped to the current server.
        val rank = if (Venom.instance.api.grantHandler.global.containsKey(uuid)) {
            Venom.instance.api.grantHandler.findBestRank(uuid)
        } else {
            Venom.instance.api.grantHandler.findBestRank(grants, Venom.instance.serverHandler.server)
        }

        // An empty evidenceRequired set means none of this rank's punishments need proof, so no
        // query or menu follows.
        if (rank.evidenceRequired.isEmpty()) {
            player.sendMessage("${ChatColor.RED}${Venom.instance.api.profileHandler.findName(uuid)}${ChatColor.RED} does not have to provide any evidence.")
            return
        }

        val name = Venom.instance.api.profileHandler.findName(uuid)
        // The menu's profile is built from stored name data rather than a Mojang lookup, with its
        // display name taken from the player's grants.
        val profile = MojangProfile(
                uuid,
                name,
                PlayerUtil.getDisplayName(name, Venom.instance.serverHandler.server, grants),
                true
        )
        // Only punishments of the types listed in evidenceRequired are fetched. The filter keeps
        // those whose isEvidenceRequired() is true, and toSet drops duplicates before the menu
        // opens.
        val punishments = Venom.instance.api.punishmentHandler.repository.findBySender(uuid, rank.evidenceRequired.toMutableList())
        val unresolved = punishments.filter {
            it.isEvidenceRequired()
        }.toSet()

        PunishmentUnresolvedMenu(unresolved, profile).openMenu(player)
    }
}
