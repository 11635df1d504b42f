package cc.fenlador.venom.database.mongo

/**
 * Storage of values of type [V] keyed by [K].
 */
interface Repository<K, V> {

    /**
     * Every stored value by its key.
     */
    fun pull(): Map<K, V>

    /**
     * Stores [value], inserting it when it is new.
     */
    fun update(value: V): Boolean

    fun delete(value: V): Boolean

    fun findById(id: K): V?

}
