/*
 * Checked exception for a failed profile load, keeping the UUID involved.
 */
package cc.fenlador.venom.profile.exception

import java.util.UUID

class ProfileLoadException(val uuid: UUID, message: String) : Exception(message)
