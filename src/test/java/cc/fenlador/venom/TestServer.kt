package cc.fenlador.venom

import com.github.fppt.jedismock.RedisServer
import de.bwaldvogel.mongo.MongoServer
import de.bwaldvogel.mongo.backend.memory.MemoryBackend
import standin.server.StandInServer
import java.io.File
import java.io.OutputStream
import java.io.PrintStream
import java.nio.file.Files

/**
 * One stand-in server for every test class, with the plug-in loaded from the test classpath and
 * Redis (jedis-mock) and MongoDB (mongo-java-server) in this process. Tests use their own names.
 */
object TestServer {

    val redis: RedisServer = RedisServer.newRedisServer().also { it.start() }
    private val mongoPort = MongoServer(MemoryBackend()).also { it.bind("127.0.0.1", 0) }.localAddress.port
    val server: StandInServer

    init {
        val dir = Files.createTempDirectory("venom").toFile()
        File(dir, "plugins/Venom").mkdirs()
        File(dir, "plugins/Venom/config.yml").writeText(javaClass.classLoader.getResource("config.yml")!!.readText()
            .replace("port: 6379", "port: ${redis.bindPort}")
            .replace("port: 27017", "port: $mongoPort"))
        server = StandInServer(dir, PrintStream(OutputStream.nullOutputStream()))
        server.start(javaClass.classLoader)
    }

    /**
     * Runs the console lines and returns what was printed after them: once a line containing
     * [expect] shows up (at most 5 s), or after a short pause when nothing is expected.
     */
    fun run(vararg lines: String, expect: String? = null): List<String> {
        val from = server.lines().size
        lines.forEach { server.command(it) }
        val deadline = System.currentTimeMillis() + 5000
        while (expect != null && server.lines().drop(from).none { it.contains(expect) } && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
        }
        Thread.sleep(if (expect == null) 400 else 50)
        return server.lines().drop(from)
    }
}
