package cc.fenlador.venom.grant.provider

import cc.fenlador.venom.grant.data.Grant
import java.util.UUID

/**
 * Told about grant changes for a player whose grants are loaded on this server.
 */
interface GrantProvider {

    /**
     * A new grant reached the player.
     */
    fun onGrantApply(uuid: UUID, grant: Grant)

    /**
     * The player's ranks were recomputed after a new grant.
     */
    fun onGrantChange(uuid: UUID, grant: Grant)

    /**
     * A grant of the player was removed or ran out.
     */
    fun onGrantRemove(uuid: UUID, grant: Grant)

}
