/*
 * Integration tests feed command lines to the TestServer and check the output lines it returns. A
 * second server, n-two, is faked by publishing SERVER_UPDATE JSON on the Redis channel
 * venom:symbiote. Find, seen, sessions, convert and the server placeholders are then checked
 * against n-two and the local hub-1.
 */
package cc.fenlador.venom

import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import redis.clients.jedis.Jedis
import java.util.UUID

class NetworkTest {

    /**
     * Builds the UUID that offline-mode players get from their name, so the tests can predict ids.
     */
    private fun uuid(name: String) = UUID.nameUUIDFromBytes("OfflinePlayer:$name".toByteArray())

    // The other server "n-two", as its RedisSymbiote would announce it.
    private fun announce(status: String, player: String) = Jedis("127.0.0.1", TestServer.redis.bindPort).use {
        // Between calls only the status and the single online player change; lastUpdate stays
        // fixed.
        it.publish("venom:symbiote", """{"id":"SERVER_UPDATE","data":{"id":"n-two","isHub":false,"status":"$status",""" +
            """"onlinePlayers":["${uuid(player)}"],"maximumPlayers":50,"lastUpdate":"0"}}""")
    }

    /**
     * Every script gets a trailing "wait 400" line, so late replies still land in the returned
     * output.
     */
    private fun run(vararg lines: String) = TestServer.run(*lines, "wait 400")

    /**
     * Passes when a single output line contains all the parts; on failure the message shows the
     * parts and the whole output.
     */
    private fun List<String>.has(vararg parts: String) = assertTrue(any { l -> parts.all { l.contains(it) } }, "${parts.toList()} in $this")

    @Test
    fun `servers announce themselves, find and placeholders follow them until they stop`() {
        run("join Nina", "join Nora", "quit Nina")
        announce("ONLINE", "Nina")
        // N-TWO checks that the server id matches regardless of case, and the unknown field bogus
        // is expected back as the raw placeholder.
        val on = run("wait 300", "papi Nora %venom_servers_n-two_status%|%venom_servers_N-TWO_players%|%venom_servers_n-two_maxPlayers%|" +
            "%venom_servers_hub-1_statusColored%|%venom_servers_n-two_bogus%", "/find Nina", "/find Nora")
        on.has("[papi Nora] online|1|50|§aonline|%venom_servers_n-two_bogus%")
        // Nina quit the local server but n-two lists her online, so find reports n-two.
        on.has("[console] §fNina", "is currently on §en-two")
        on.has("[console] §fNora", "is currently on §ehub-1")

        announce("OFFLINE", "Nina")
        val off = run("wait 300", "papi Nora %venom_servers_n-two_statusColored%", "/find Nina", "/find Nobody")
        // Once n-two announces OFFLINE, Nina is no longer reported on the network.
        off.has("[papi Nora] §coffline")
        off.has("[console] §fNina", "is currently not on the network.")
        off.has("[console] §cNobody has never joined the server.")
    }

    @Test
    fun `seen tells online, last seen and never joined`() {
        val stranger = UUID.randomUUID()
        // A random UUID has never joined, so seen must refuse it.
        val out = run("join Nell", "join Noel", "quit Nell", "wait 300", "/seen Nell", "/seen Noel", "/seen $stranger")
        out.has("[console] §fNell§e was last seen on §chub-1 §d", "§eago.")
        out.has("[console] §fNoel§e is currently §aonline §eon §chub-1")
        out.has("[console] §c$stranger has never joined the server.")
    }

    @Test
    fun `sessions open on join, close on quit and list newest first`() {
        // Neve joins twice, which gives one closed session and one open session. Newest first
        // means slot 9 holds the open one and slot 10 the closed one.
        val out = run("join Nico", "op Nico", "join Neve", "quit Neve", "wait 300", "join Neve", "wait 300",
            "Nico: /sessions Neve", "wait 300", "look Nico", "Nico: /sessions ${UUID.randomUUID()}")
        out.has("[menu Nico] Sessions - §fNeve")
        val open = out.single { it.startsWith("[look Nico] 9: ANVIL") }
        val closed = out.single { it.startsWith("[look Nico] 10: ANVIL") }
        assertTrue("§eServer: §chub-1" in open && "Logout" !in open, open)
        assertTrue("Logout |   | §eServer: §chub-1" in closed, closed)
        // Exactly two sessions, so slot 11 stays empty.
        assertTrue(out.none { it.startsWith("[look Nico] 11:") }, out.toString())
        out.has("[to Nico]", "has no sessions!")
    }

    @Test
    fun `convert turns a name into the UUID and back, refusing unknown ones`() {
        val id = uuid("Nash")
        val stranger = UUID.randomUUID()
        // Lower-case "nash" still resolves to Nash.
        val out = run("join Nash", "wait 200", "/convert nash", "/convert $id", "/convert Nobody", "/convert $stranger")
        out.has("[console] §eNash§a's UUID is §e$id§a.")
        out.has("[console] §e$id§a is §eNash§a.")
        out.has("No player named §eNobody§c is known.")
        out.has("No player with the UUID §e$stranger§c is known.")
    }
}
