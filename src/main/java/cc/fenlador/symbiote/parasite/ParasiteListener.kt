package cc.fenlador.symbiote.parasite

/**
 * Implemented by classes whose [Parasite] methods receive packets.
 */
interface ParasiteListener
