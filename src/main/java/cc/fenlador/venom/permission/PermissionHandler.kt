package cc.fenlador.venom.permission

import cc.fenlador.symbiote.Symbiote
import cc.fenlador.venom.Venom
import cc.fenlador.venom.profile.data.Profile
import com.google.gson.JsonObject
import org.bukkit.entity.Player
import org.bukkit.permissions.PermissibleBase
import java.lang.reflect.Field
import java.util.concurrent.ConcurrentHashMap

/**
 * The player's permissible lives in a field named "perm" on the player class or one of its
 * superclasses; it is read and swapped by reflection.
 */
class PermissionHandler(private val instance: Venom) {

    private val fields = ConcurrentHashMap<Class<*>, Field>()

    fun setPermissible(player: Player, permissible: PermissibleBase) {
        findField(player.javaClass).set(player, permissible)
    }

    fun getPermissible(player: Player): PermissibleBase? {
        return findField(player.javaClass).get(player) as? PermissibleBase
    }

    /**
     * Brings the profile's list in line with the change, stores the profile and sends
     * PERMISSION_UPDATE, which the player's server applies at once.
     */
    fun update(profile: Profile, permission: String, remove: Boolean): Boolean {
        if (remove) {
            profile.permissions.removeAll { it == permission }
        } else if (!profile.permissions.contains(permission)) {
            profile.permissions.add(permission)
        }

        if (!instance.api.profileHandler.repository.update(profile)) {
            return false
        }

        val json = JsonObject()
        json.addProperty("_id", profile.id.toString())
        json.addProperty("remove", remove)
        json.addProperty("permission", permission)

        return instance.api.databaseHandler.symbiote.sendPacket(Symbiote("PERMISSION_UPDATE", json))
    }

    private fun findField(clazz: Class<*>): Field {
        return fields.computeIfAbsent(clazz) {
            var current: Class<*>? = clazz

            while (current != null) {
                val field = current.declaredFields.firstOrNull { it.name == "perm" }
                if (field != null) {
                    field.isAccessible = true
                    return@computeIfAbsent field
                }
                current = current.superclass
            }

            throw IllegalStateException("No permissible field found on ${clazz.name}.")
        }
    }

}
