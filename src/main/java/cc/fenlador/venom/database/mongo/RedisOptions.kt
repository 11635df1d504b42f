package cc.fenlador.venom.database.mongo

/**
 * Where to reach Redis; a null [pass] means no AUTH.
 */
class RedisOptions(val host: String, val port: Int, val pass: String?)
