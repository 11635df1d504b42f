/*
 * Replaces Bukkit's permission checks for one player with a flat map from lowercased node to
 * granted flag. The map is built from the player's active grants, the ranks those grants name and
 * everything those ranks inherit, plus the profile's own nodes. calculate fills the map, and the
 * hasPermission and isPermissionSet overloads only read it, so checks see whatever the last
 * calculate stored. The map is concurrent, so a rebuild can run alongside checks.
 */
package cc.fenlador.venom.permission.data

import cc.fenlador.venom.Venom
import org.bukkit.entity.Player
import org.bukkit.permissions.PermissibleBase
import org.bukkit.permissions.Permission
import org.bukkit.permissions.PermissionAttachment
import org.bukkit.permissions.PermissionAttachmentInfo
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class VPermissible(player: Player) : PermissibleBase(player) {

    private val uuid: UUID = player.uniqueId
    /**
     * Keys are always stored lowercased, and every lookup lowercases its argument the same way.
     */
    val permissions = ConcurrentHashMap<String, Boolean>()

    init {
        // Runs once the player is known, so checks made right after construction already see the
        // computed nodes.
        calculate(false)
    }

    fun calculate(clear: Boolean) {
        // Without clearing, keys that are no longer computed keep their old value and only the
        // recomputed keys are overwritten.
        if (clear) {
            permissions.clear()
        }

        calculatePermissions().forEach { node, granted ->
            permissions[node.lowercase(Locale.getDefault())] = granted
        }
    }

    override fun hasPermission(permission: Permission): Boolean {
        return hasPermission(permission.name)
    }

    override fun hasPermission(permission: String): Boolean {
        return if (isOp) {
            // operators have every permission that isn't explicitly negated
            if (permissions[permission.lowercase(Locale.getDefault())] != false) {
                return true
            }

            permissions.getOrElse(permission.lowercase(Locale.getDefault()), { false })
        } else {
            // Unset nodes are denied, and Bukkit default permissions are not consulted.
            permissions.getOrElse(permission.lowercase(Locale.getDefault()), { false })
        }
    }

    override fun isPermissionSet(permission: Permission): Boolean {
        return isPermissionSet(permission.name)
    }

    override fun isPermissionSet(name: String): Boolean {
        return permissions.containsKey(name.lowercase(Locale.getDefault()))
    }

    override fun clearPermissions() {
        permissions.clear()
    }

    /**
     * Left empty, so Bukkit's recalculation requests leave the map as it is and only calculate
     * rebuilds it.
     */
    override fun recalculatePermissions() {

    }

    override fun getEffectivePermissions(): MutableSet<PermissionAttachmentInfo> {
        // Each entry gets its own new attachment owned by the plugin instance.
        return permissions.entries.map { PermissionAttachmentInfo(this, it.key, PermissionAttachment(Venom.instance, this), it.value) }.toMutableSet()
    }

    private fun calculatePermissions(): ConcurrentHashMap<String, Boolean> {
        val nodes = mutableListOf<String>()

        // A player with no grants gets an empty list and so takes nodes only from the profile.
        val grants = Venom.instance.api.grantHandler.active.getOrDefault(uuid, mutableListOf())
        // Grants no longer active on this server add nothing; each rank brings the ranks it
        // inherits, each rank once.
        val seen = hashSetOf<String>()
        nodes.addAll(grants.filter { it.isActiveOn(Venom.instance.serverHandler.server) }.flatMap { grant ->
            findRankPermissions(grant.rank, seen)
        })

        val profile = Venom.instance.api.profileHandler.findById(uuid)
        nodes.addAll(profile?.permissions ?: mutableListOf())

        val toReturn = Venom.instance.api.profileHandler.calculatePermissions(nodes, true)
        // Set after the profile handler returns, so this node is granted even if the computed
        // nodes negated it.
        toReturn["bukkit.broadcast.user"] = true

        return toReturn
    }

    /**
     * Inherited ranks come before the rank's own nodes; a rank already seen adds nothing, so
     * inheritance loops end.
     */
    private fun findRankPermissions(id: String, seen: MutableSet<String>): List<String> {
        val rank = Venom.instance.api.rankHandler.findById(id) ?: return emptyList()
        // The seen set is shared across all grants, so a rank reached through two grants or two
        // parents adds its nodes once.
        if (!seen.add(rank.id.lowercase())) {
            return emptyList()
        }

        return rank.inherits.flatMap { findRankPermissions(it, seen) } + rank.permissions
    }
}
