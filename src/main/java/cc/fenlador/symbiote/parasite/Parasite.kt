package cc.fenlador.symbiote.parasite

/**
 * Marks a method of a [ParasiteListener] as the receiver of the
 * packets with the given [id] (case-insensitive). The method takes
 * the packet's data as a JsonObject.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class Parasite(val id: String)
