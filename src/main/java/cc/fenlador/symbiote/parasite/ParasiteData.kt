package cc.fenlador.symbiote.parasite

import java.lang.reflect.Method

/**
 * One registered receiver: the [method] of [listener] annotated
 * with [Parasite] for the packet [id].
 */
data class ParasiteData(val listener: ParasiteListener, val method: Method, val id: String)
