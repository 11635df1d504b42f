package cc.fenlador.symbiote.redis

import cc.fenlador.symbiote.Symbiote
import cc.fenlador.symbiote.SymbioteAPI

import com.google.gson.JsonObject
import com.google.gson.JsonParser

import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

import org.apache.commons.pool2.impl.GenericObjectPoolConfig

import redis.clients.jedis.Jedis
import redis.clients.jedis.JedisPool
import redis.clients.jedis.JedisPubSub
import redis.clients.jedis.Protocol

/**
 * A [SymbioteAPI] over Redis pub/sub. Every packet is published as
 * {"id": ..., "data": {...}} to one [channel], which this instance also
 * subscribes to on its own daemon thread, so a sender receives its own
 * packets as well.
 */
class RedisSymbiote(host: String, port: Int, password: String?, private val channel: String = DEFAULT_CHANNEL) : SymbioteAPI() {

    private val pool = JedisPool(GenericObjectPoolConfig<Jedis>(), host, port, Protocol.DEFAULT_TIMEOUT, password)
    private val subscribed = CountDownLatch(1)

    @Volatile private var closed = false
    @Volatile private var pubSub: JedisPubSub? = null

    private val thread = Thread({ this.subscribe() }, "Symbiote Subscriber")

    init {
        thread.isDaemon = true
        thread.start()

        // Packets sent before the subscription is active would not come back to this instance,
        // so wait (boundedly) until Redis has confirmed it.
        subscribed.await(5, TimeUnit.SECONDS)
    }

    override fun publish(symbiote: Symbiote): Boolean {
        if (closed) {
            return false
        }

        return try {
            pool.resource.use { it.publish(channel, symbiote.toJson().toString()) }
            true
        } catch (ex: Exception) {
            ex.printStackTrace()
            false
        }
    }

    /**
     * Unsubscribes, stops the subscriber thread and closes the pool.
     */
    fun close() {
        if (closed) {
            return
        }

        closed = true

        try {
            pubSub?.takeIf { it.isSubscribed }?.unsubscribe()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        thread.join(2000L)
        pool.close()
    }

    private fun subscribe() {
        // Re-subscribes after a lost connection until closed.
        while (!closed) {
            val listener = object : JedisPubSub() {
                override fun onSubscribe(channel: String, subscribedChannels: Int) {
                    subscribed.countDown()
                }

                override fun onMessage(channel: String, message: String) {
                    receive(message)
                }
            }

            pubSub = listener

            try {
                pool.resource.use { it.subscribe(listener, channel) }
            } catch (ex: Exception) {
                if (closed) {
                    return
                }

                System.err.println("[Symbiote] Lost the Redis subscription: ${ex.message}")
                Thread.sleep(1000L)
            }
        }
    }

    private fun receive(message: String) {
        val id: String
        val data: JsonObject

        try {
            val json = JsonParser.parseString(message).asJsonObject
            id = json["id"].asString
            data = json["data"].asJsonObject
        } catch (ex: Exception) {
            System.err.println("[Symbiote] Ignored a malformed packet: $message")
            return
        }

        // A copy, so listeners added or removed meanwhile do not disturb this dispatch.
        val receivers = synchronized(listeners) { listeners[id.lowercase()]?.toList() } ?: return

        for (receiver in receivers) {
            try {
                receiver.method.isAccessible = true
                receiver.method.invoke(receiver.listener, data)
            } catch (ex: Exception) {
                // One failing handler must not stop the others or the subscriber thread.
                System.err.println("[Symbiote] ${receiver.listener::class.java.name}.${receiver.method.name} failed on $id:")
                (ex.cause ?: ex).printStackTrace()
            }
        }
    }

    companion object {
        const val DEFAULT_CHANNEL = "venom:symbiote"
    }

}
