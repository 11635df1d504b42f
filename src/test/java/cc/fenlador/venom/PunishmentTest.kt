/*
 * End-to-end tests of the punishment commands and menus. Each test sends console lines through
 * TestServer.run (joins with an optional address, ops, chat lines prefixed with a player name,
 * clicks, looks, waits) and matches the printed lines that follow by substring. Tags such as [kick
 * X], [to X], [menu X] and [look X] name who received a line. Some tests also read the stored
 * records straight from the punishment repository. Each test uses its own name prefix, so records
 * left in the shared server by other tests do not match its lookups.
 */
package cc.fenlador.venom

import cc.fenlador.venom.profile.ProfileHandler
import cc.fenlador.venom.punishment.data.Punishment.Type
import cc.fenlador.venom.rank.data.Rank
import com.squareup.okhttp.Interceptor
import com.squareup.okhttp.Protocol
import com.squareup.okhttp.Response
import com.squareup.okhttp.ResponseBody
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.util.UUID

class PunishmentTest {

    /**
     * Names joined through run in the current test, kept so quit can log them out. JUnit's default
     * per-method lifecycle gives each test a fresh instance, so the set starts empty. Being a set,
     * a player joined twice is quit only once.
     */
    private val joined = mutableSetOf<String>()
    private fun run(vararg l: String, expect: String? = null) = TestServer.run(*l, expect = expect).also { o ->
        l.filter { it.startsWith("join ") }.forEach { joined += it.split(" ")[1] }
        expect?.let { ok(o, it) }
    }
    /**
     * Quits all joined players in one batch. With nothing joined, the run has no lines and only
     * waits out its 400 ms pause.
     */
    @AfterEach
    fun quit() { TestServer.run(*joined.map { "quit $it" }.toTypedArray()) }
    /**
     * Every fragment must appear inside some output line. The failure message includes the whole
     * output, so a miss shows what was actually printed.
     */
    private fun ok(out: List<String>, vararg s: String) = s.forEach { t -> assertTrue(out.any { it.contains(t) }, "$t in $out") }
    private fun no(out: List<String>, s: String) = assertTrue(out.none { it.contains(s) }, "no $s in $out")
    /**
     * Computes the victim id as the name-based UUID of "OfflinePlayer:" plus the name, the same
     * way the other helpers build player ids.
     */
    private fun punishments(name: String, type: Type) =
        Venom.instance.api.punishmentHandler.repository.findByVictim(UUID.nameUUIDFromBytes("OfflinePlayer:$name".toByteArray()), type)

    @Test
    fun `tempban kicks, refuses joins until it expires, tells staff only, with -p everyone`() {
        var out = run("join PBStaff", "op PBStaff", "join PBanned", "join PBSeen", "PBStaff: /tempban PBanned 2s cheating", expect = "[kick PBanned]")
        ok(out, "[kick PBanned] §cYou have been temporarily banned", "§cReason: §echeating", "[to PBStaff] §7[Silent] §fPBanned§a was temporarily banned")
        no(out, "[to PBSeen] §fPBanned")
        assertEquals("hub-1" to 2000L, punishments("PBanned", Type.BAN).single().let { it.server to it.duration })
        // "5x" has no valid unit, so it is refused as a duration. In the same batch the rejoin is
        // still kicked with the present-tense message, because the 2 s ban has not run out.
        out = run("join PBanned", "PBStaff: /tempban PBanned 5x r", expect = "not a valid duration")
        ok(out, "[kick PBanned] §cYou are temporarily banned")
        // Waiting 2100 ms passes the 2000 ms duration, so the join now succeeds and PBSeen sees
        // it.
        out = run("wait 2100", "join PBanned", "PBStaff: /ban PBanned griefing -p", expect = "[kick PBanned]")
        ok(out, "[to PBSeen] §ePBanned joined", "[to PBSeen] §fPBanned§a was banned by", "[kick PBanned] §cYou have been permanently banned")
    }

    @Test
    fun `banip bans the profile's addresses and refuses another account from them`() {
        var out = run("join PIStaff", "op PIStaff", "join PIMain 10.9.0.1", "join PIAlt 10.9.0.1", "PIStaff: /banip PINever x", "wait 200",
            "PIStaff: /banip PIMain evading", expect = "[kick PIAlt]")
        ok(out, "PINever has never joined", "[kick PIMain] §cYou have been permanently banned", "[kick PIAlt] §cThis punishment is in relation to §ePIMain")
        // The ban stores the addresses it was issued for, here the single shared one.
        assertEquals(listOf("10.9.0.1"), punishments("PIMain", Type.BAN).single().identifiers)
        out = run("join PINew 10.9.0.1", "join PIFree 10.9.0.2")
        ok(out, "[kick PINew] §cYou are permanently banned", "[to PIFree] §ePIFree joined")
    }

    @Test
    fun `unban pardons the newest active ban, then the next, so the player joins, and says when none is left`() {
        run("join PUStaff", "op PUStaff", "join PUnbanned", "PUStaff: /tempban PUnbanned 1h x", expect = "[kick PUnbanned]")
        run("PUStaff: /ban PUnbanned y", expect = "PUnbanned§a was banned")
        run("PUStaff: /unban PUnbanned sorry", expect = "PUnbanned§a was unbanned")
        var out = run("join PUnbanned", "PUStaff: /unban PUnbanned sorry", expect = "PUnbanned§a was unbanned")
        ok(out, "[kick PUnbanned] §cYou are temporarily banned")
        out = run("join PUnbanned", "PUStaff: /unban PUnbanned again", expect = "does not have any active bans")
        ok(out, "[to PUnbanned] §ePUnbanned joined")
    }

    @Test
    fun `blacklist carries the addresses and refuses alts until unblacklisted`() {
        var out = run("join PLStaff", "op PLStaff", "join PListed 10.9.1.1", "wait 200", "PLStaff: /blacklist PListed toxic", expect = "[kick PListed]")
        ok(out, "[kick PListed] §cYou have been permanently blacklisted")
        out = run("join PLAlt 10.9.1.1", "PLStaff: /unblacklist PListed ok", expect = "PListed§a was unblacklisted")
        ok(out, "[kick PLAlt] §cYou are permanently blacklisted", "[kick PLAlt] §cThis punishment is in relation to §ePListed")
        out = run("join PLAlt 10.9.1.1", "PLStaff: /unblacklist PListed again", expect = "does not have any active blacklists")
        ok(out, "[to PLAlt] §ePLAlt joined")
    }

    @Test
    fun `mute cancels chat with the remaining or permanent message until unmuted`() {
        run("join PMStaff", "op PMStaff", "join PMuted", "PMStaff: /tempmute PMuted 1h spam", expect = "[to PMuted] §cYou have been silenced")
        var out = run("PMuted: hello", "PMStaff: /unmute PMuted ok", expect = "no longer silenced")
        ok(out, "[to PMuted] §cYou are currently silenced, you may speak again in §e59 minutes")
        no(out, "§fhello")
        // Once unmuted, chat reaches other players (PMStaff sees "free"). The permanent mute that
        // follows gives the message without a remaining time.
        out = run("PMuted: free", "PMStaff: /mute PMuted spam", expect = "permanently silenced. Reason")
        ok(out, "[to PMStaff] §fPMuted§7: §ffree")
        out = run("PMuted: again", "PMStaff: /unmute PMuted ok", expect = "no longer silenced")
        ok(out, "[to PMuted] §cYou are permanently silenced.")
        no(out, "§fagain")
        run("PMStaff: /unmute PMuted x", expect = "PMuted §cdoes not have any active mutes")
    }

    @Test
    fun `ghost-muted chat reaches only the sender, with a Ghost copy to staff`() {
        run("join PGStaff", "op PGStaff", "join PGhost", "join PGSeen", "PGStaff: /ghostmute PGhost g", expect = "PGhost§a was muted")
        var out = run("PGhost: boo", "PGStaff: /unghostmute PGhost ok", expect = "PGhost§a was unmuted")
        ok(out, "[to PGhost] §fPGhost§7: §fboo", "[to PGStaff] §c[Ghost]<PGhost> boo")
        no(out, "[to PGSeen] PGhost")
        out = run("PGhost: free", "PGStaff: /unghostmute PGhost ok", expect = "does not have any active ghost mutes")
        ok(out, "[to PGSeen] §fPGhost§7: §ffree")
    }

    @Test
    fun `kick kicks the online player and records it`() {
        val out = run("join PKStaff", "op PKStaff", "join PKicked", "PKStaff: /kick PKNobody x", "PKStaff: /kick PKicked bye", expect = "[kick PKicked]")
        ok(out, "No player with the name PKNobody is online", "[kick PKicked] §cYou have been kicked from the server.", "[kick PKicked] §cReason: §ebye")
        assertEquals("bye", punishments("PKicked", Type.KICK).single().reason)
    }

    @Test
    fun `warn tells the victim and records it`() {
        // /warn without a reason only prints the usage line and stores nothing. So after the
        // second, complete warn there is exactly one WARN record.
        val out = run("join PWStaff", "op PWStaff", "join PWarned", "PWStaff: /warn PWarned", "PWStaff: /warn PWarned be nice", expect = "[to PWarned] §cYou")
        ok(out, "Usage: /warn", "[to PWarned] §cYou have been warned: §ebe nice")
        assertEquals(1, punishments("PWarned", Type.WARN).size)
    }

    @Test
    fun `check lists mutes newest first, right click opens evidence, a click pardons through the prompt`() {
        run("join PCStaff", "op PCStaff", "join PChecked", "PCStaff: /warn PChecked w", "PCStaff: /tempmute PChecked 1h older", expect = "PChecked§a was temporarily muted")
        run("PCStaff: /ghostmute PChecked newer", expect = "PChecked§a was muted")
        run("PCStaff: /check PChecked", expect = "[menu PCStaff] Punishments")
        // From the Punishments menu, the clicks open the Mutes list, a right click on slot 10
        // shows an Evidence menu, and a later left click on slot 10 asks for a reason in chat. The
        // typed "sorry" pardons the tempmute, and PChecked is told.
        val out = run("click PCStaff 13", "look PCStaff", "click PCStaff 10 RIGHT", "click PCStaff 5", "click PCStaff 10", "PCStaff: sorry",
            expect = "[to PChecked] §aYou are no longer silenced")
        ok(out, "[menu PCStaff] Mutes", "[menu PCStaff] Evidence", "Please type a reason")
        assertTrue(out.any { it.startsWith("[look PCStaff] 9:") && it.contains("[Ghost]") && it.contains("Reason: §cnewer") }, out.toString())
        assertTrue(out.any { it.startsWith("[look PCStaff] 10:") && it.contains("Reason: §colder") && it.contains("Click to pardon") }, out.toString())
        no(out, "[look PCStaff] 11:")
        // A player with no records gets a message instead of a menu.
        run("PCStaff: /check PCStaff", expect = "PCStaff§c has no punishments")
        // Mojang answers a name it does not know with an empty body.
        val client = Venom.instance.api.databaseHandler.okHttpClient
        // The interceptor answers every request of the shared client with an empty 204 body, so
        // looking up PCNemo yields "Unable to find". The finally removes it, so the client's later
        // calls are not affected.
        val empty = Interceptor { Response.Builder().request(it.request()).protocol(Protocol.HTTP_1_1).code(204).body(ResponseBody.create(null, "")).build() }
        client.interceptors().add(empty)
        try { run("PCStaff: /check PCNemo", expect = "Unable to find PCNemo") } finally { client.interceptors().remove(empty) }
    }

    @Test
    fun `evidence for the rank types - reminder on join, unresolved menu, prompt refuses a bad link`() {
        val rank = Rank("PEvRank").apply { evidenceRequired.add(Type.BAN) }
        val api = Venom.instance.api
        api.rankHandler.repository.update(rank)
        api.rankHandler.cache["pevrank"] = rank
        try {
            api.grantHandler.grant(rank, UUID.nameUUIDFromBytes("OfflinePlayer:PEStaff".toByteArray()), ProfileHandler.CONSOLE_UUID, "t", setOf(), 0L)
            run("join PEStaff", "op PEStaff", expect = "[to PEStaff] §aAll your punishments are resolved")
            run("join PEVictim", "PEStaff: /warn PEVictim w", "PEStaff: /ban PEVictim b", expect = "[kick PEVictim]")
            var out = run("quit PEStaff", "join PEStaff", expect = "unresolved punishments")
            ok(out, "You have §c1§e unresolved")
            run("PEStaff: /unresolvedpunishments", expect = "[menu PEStaff] Unresolved")
            out = run("click PEStaff 9", "click PEStaff 3", "PEStaff: not a link", "wait 500", "click PEStaff 3", "PEStaff: https://imgur.com/ev", "wait 500", "look PEStaff")
            ok(out, "This link is invalid.", "[look PEStaff] 9: WOOL:5 x1", "URL: §chttps://imgur.com/ev")
            no(out, "[look PEStaff] 10:")
            run("quit PEStaff", "join PEStaff", expect = "[to PEStaff] §aAll your punishments are resolved")
        } finally {
            api.rankHandler.cache.remove("pevrank")
            api.rankHandler.repository.delete(rank)
        }
    }

    @Test
    fun `staffhistory has a button per type and pardon kind, each listing what the staff member did`() {
        run("join PHStaff", "op PHStaff", "join PHVictim", "PHStaff: /staffhistory PHStaff", expect = "PHStaff §chas no punishments!")
        run("/mute PHVictim a", expect = "PHVictim§a was muted")
        run("PHStaff: /unmute PHVictim b", expect = "PHVictim§a was unmuted")
        run("PHStaff: /mute PHVictim c", expect = "PHVictim§a was muted")
        run("PHStaff: /staffhistory PHStaff", expect = "[menu PHStaff] Staff History")
        val out = run("look PHStaff", "click PHStaff 12", "look PHStaff", "click PHStaff 4", "click PHStaff 22", "look PHStaff")
        ok(out, "§aKicks", "§eWarns", "x1 §6Mutes", "§6Ghost mutes", "§cBans", "§4Blacklists", "§cUnbans", "x1 §6Unmutes", "§4Unblacklists",
            "[menu PHStaff] Mutes (1/1)", "[menu PHStaff] Unmutes (1/1)")
        // Both looks at the list menus land on slot 9. "§c" is two characters, so take(3) keeps
        // the colour code plus the one-letter reason: "c" from the Mutes list, then "a" from the
        // Unmutes list, whose row is marked Pardoned.
        val rows = out.filter { it.startsWith("[look PHStaff] 9:") }
        assertEquals(listOf("§cc", "§ca"), rows.map { it.substringAfter("Reason: ").take(3) }, out.toString())
        assertTrue(rows[1].contains("Pardoned"), rows.toString())
    }

    @Test
    fun `alts lists the profiles sharing an address, or that there are none`() {
        val out = run("join PAStaff", "op PAStaff", "join PAOne 10.9.2.1", "join PATwo 10.9.2.1", "join PASolo 10.9.2.2", "wait 300",
            "PAStaff: /alts PAOne", expect = "[to PAStaff] §fPATwo")
        assertTrue(out.contains("[to PAStaff] §fPATwo"), out.toString())
        run("PAStaff: /alts PASolo", expect = "PASolo§c does not have any alts")
        run("PAStaff: /alts PANever", expect = "PANever has never joined")
    }
}
