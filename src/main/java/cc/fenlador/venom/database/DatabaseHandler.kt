package cc.fenlador.venom.database

import cc.fenlador.symbiote.redis.RedisSymbiote
import cc.fenlador.venom.database.mongo.MongoOptions
import cc.fenlador.venom.database.mongo.RedisOptions

import com.mongodb.MongoClientSettings
import com.mongodb.MongoCredential
import com.mongodb.ServerAddress
import com.mongodb.client.MongoClient
import com.mongodb.client.MongoClients
import com.mongodb.client.MongoDatabase
import com.mongodb.client.model.UpdateOptions
import com.squareup.okhttp.OkHttpClient

class DatabaseHandler(mongo: MongoOptions, redis: RedisOptions) {

    val mongoClient: MongoClient = MongoClients.create(getSettings(mongo))
    val mongoDB: MongoDatabase = mongoClient.getDatabase(mongo.database)

    /**
     * Packets between the servers of the network.
     */
    val symbiote = RedisSymbiote(redis.host, redis.port, redis.pass)

    val okHttpClient = OkHttpClient()

    /**
     * Closes the Redis subscription and pool, then the Mongo client.
     */
    fun dispose() {
        symbiote.close()
        mongoClient.close()
    }

    private fun getSettings(mongo: MongoOptions): MongoClientSettings {
        val builder = MongoClientSettings.builder()
            .applyToClusterSettings { it.hosts(listOf(ServerAddress(mongo.host, mongo.port))) }

        // Without both a user and a password no credentials are sent.
        if (mongo.user != null && mongo.pass != null) {
            builder.credential(MongoCredential.createCredential(
                mongo.user,
                mongo.authDatabase ?: mongo.database,
                mongo.pass.toCharArray()
            ))
        }

        return builder.build()
    }

    companion object {
        /**
         * Updates insert the document when none matches.
         */
        val UPDATE_OPTIONS: UpdateOptions = UpdateOptions().upsert(true)
    }

}
