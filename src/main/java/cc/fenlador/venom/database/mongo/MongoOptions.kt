package cc.fenlador.venom.database.mongo

/**
 * Where and how to reach MongoDB. Credentials are used only when both
 * [user] and [pass] are set; they are checked against [authDatabase],
 * or [database] when that is null.
 */
class MongoOptions(
    val host: String,
    val port: Int,
    val user: String?,
    val pass: String?,
    val database: String,
    val authDatabase: String?
)
