/*
 * Immutable account lookup result: UUID, name, display name and whether the account exists.
 */
package cc.fenlador.venom.profile.mojang

import java.util.UUID

data class MojangProfile(val id: UUID, val name: String, val displayName: String, val doesProfileExist: Boolean)
