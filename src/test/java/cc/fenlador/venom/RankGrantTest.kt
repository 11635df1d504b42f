/*
 * Tests ranks, grants and permissions end to end. Ranks are created directly in the repository and
 * cache or through the /rank editor menus, and grants are issued through the grant handler or the
 * /grant menus. The effects are checked on the best rank, permissions, display names, chat format,
 * /list output and placeholders. Changes made through menus and commands can land after the
 * console line returns, so tests poll with until before asserting. A listener records the plugin's
 * grant, permission and rank events as strings in one list shared by all tests, each looking for
 * its own entries. Every player name starts with G, so the after-test cleanup quits them all.
 */
package cc.fenlador.venom

import cc.fenlador.venom.TestServer.run
import cc.fenlador.venom.grant.event.*
import cc.fenlador.venom.permission.event.PermissionUpdateEvent
import cc.fenlador.venom.rank.data.Rank
import cc.fenlador.venom.rank.event.*
import org.bukkit.Bukkit
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

class RankGrantTest {

    /**
     * Each handler appends one line, such as "apply G3 GVip" or "delete GEd". The handlers write
     * the list while the test thread reads it during polling, hence the copy-on-write list.
     * Entries build up across tests; only the permissions test clears it.
     */
    object Rec : Listener {
        val ev = CopyOnWriteArrayList<String>()
        @EventHandler fun a(e: GrantApplyEvent) { ev += "apply ${e.player.name} ${e.grant.rank}" }
        @EventHandler fun r(e: GrantRemoveEvent) { ev += "remove ${e.player.name} ${e.grant.rank}" }
        @EventHandler fun x(e: GrantExpireEvent) { ev += "expire ${e.player.name} ${e.grant.rank}" }
        @EventHandler fun p(e: PermissionUpdateEvent) { ev += "perm ${e.player.name}" }
        @EventHandler fun c(e: RankCreateEvent) { ev += "create ${e.rank.id}" }
        @EventHandler fun u(e: RankUpdateEvent) { ev += "update ${e.rank.id}" }
        @EventHandler fun d(e: RankDeleteEvent) { ev += "delete ${e.rank.id}" }
    }

    companion object {
        /**
         * Registered once for the class, with the plugin as owner, on the server shared by all
         * test classes.
         */
        @JvmStatic @BeforeAll fun listen() = TestServer.server.pluginManager.registerEvents(Rec, Venom.instance)
    }

    // The server is shared with the other classes: each test's players leave after it.
    @AfterEach fun quit() = Bukkit.getOnlinePlayers().filter { it.name.startsWith("G") }.forEach { TestServer.server.command("quit ${it.name}") }

    private val api get() = Venom.instance.api
    private fun id(n: String) = UUID.nameUUIDFromBytes("OfflinePlayer:$n".toByteArray())
    /**
     * Polls every 20 ms until f holds or ms milliseconds pass, and returns either way without
     * failing. Callers assert afterwards where the outcome matters, e.g. until(8000) gives the 2 s
     * grant expiry time to fire.
     */
    private fun until(ms: Long = 5000, f: () -> Boolean) { val d = System.currentTimeMillis() + ms; while (!f() && System.currentTimeMillis() < d) Thread.sleep(20) }
    /**
     * For a look line such as "[look GStaff] 12: ... GEd ...", returns "12". first throws if no
     * looked item contains the text, which fails the test.
     */
    private fun slot(o: List<String>, text: String) = o.first { it.startsWith("[look") && it.contains(text) }.substringAfter("] ").substringBefore(":")
    private fun best(n: String) = api.grantHandler.findBestRank(id(n)).id
    /**
     * The !! fails the test with an exception if the player is not online.
     */
    private fun has(n: String, node: String) = Bukkit.getPlayer(n)!!.hasPermission(node)
    /**
     * Runs f before saving, so traits set in it are stored. The rank is then saved to the
     * repository and put in the cache under its lowercase id, which is how the handler's lookups
     * here find it.
     */
    private fun rank(id: String, p: Int, vararg perms: String, f: Rank.() -> Unit = {}) = Rank(id).apply {
        priority = p; color = "§e"; permissions.addAll(perms); f()
        api.rankHandler.repository.update(this); api.rankHandler.cache[id.lowercase()] = this
    }
    /**
     * Grants r to n as staff member "by", with reason "r" and a duration in ms (0 by default). An
     * empty scope set makes a global grant, as the placeholder test relies on. Asserts that the
     * handler reports success.
     */
    private fun grant(r: Rank, n: String, dur: Long = 0, by: String = "GStaff", scopes: Set<String> = setOf()) =
        assertTrue(api.grantHandler.grant(r, id(n), id(by), "r", scopes, dur))
    private fun check(o: List<String>, text: String) = assertTrue(o.any { it.contains(text) }, "$text: $o")

    @Test
    fun `the rank editor creates, edits and deletes a rank`() {
        rank("GBase", -1000)
        check(run("join GStaff", "op GStaff", "GStaff: /rank", "click GStaff 4", "GStaff: default"), "already exists")
        // Traits set on a new rank stay unsaved until it is finished.
        run("GStaff: /rank", "click GStaff 4", "GStaff: GEd", "click GStaff 12", "GStaff: 50", "click GStaff 14", "click GStaff 12", "click GStaff 4")
        assertNull(api.rankHandler.repository.findById("GEd"))
        run("click GStaff 22", "click GStaff 2")
        until { api.rankHandler.findById("ged") != null }
        var o = run("GStaff: /rank", "look GStaff")
        assertTrue(slot(o, "GEd").toInt() < slot(o, "§fDefault").toInt(), o.toString())
        assertTrue(api.rankHandler.findById("GEd")!!.isStaff)
        // The expected string below shows how the typed values are stored: &c becomes §c in the
        // colour and prefix, and "ged.a,ged.b" becomes two permissions, sorted here for
        // comparison. BAN comes from the same clicks 16 then 13 that the Default test uses.
        o = run("click GStaff ${slot(o, "GEd")}", "click GStaff 10", "GStaff: &c", "wait 150", "click GStaff 11", "GStaff: &c[E]", "wait 150",
            "click GStaff 13", "GStaff: ged.a,ged.b", "wait 150", "click GStaff 15", "look GStaff")
        run("click GStaff ${slot(o, "GBase")}", "wait 150", "click GStaff 4", "click GStaff 16", "click GStaff 13")
        val want = "§c §c[E] 50 [ged.a, ged.b] [GBase] [BAN]"
        // Renders the compared traits in a fixed order. A missing rank gives null, which never
        // equals want.
        val show = { r: Rank? -> r?.run { "$color $prefix $priority ${permissions.sorted()} $inherits $evidenceRequired" } }
        until { show(api.rankHandler.findById("GEd")) == want }
        assertEquals(want, show(api.rankHandler.findById("GEd")))
        assertEquals(want, show(api.rankHandler.repository.findById("GEd")))
        o = run("GStaff: /rank", "look GStaff")
        // With the editor open on the existing rank, the clicks 22 then 2 delete it from the cache
        // and the repository.
        run("click GStaff ${slot(o, "GEd")}", "click GStaff 22", "click GStaff 2")
        until { api.rankHandler.findById("GEd") == null }
        assertNull(api.rankHandler.repository.findById("GEd"))
        // The delete event can arrive after the rank is gone, so the test waits for it before
        // checking all three events.
        until { "delete GEd" in Rec.ev }
        assertTrue(Rec.ev.containsAll(listOf("create GEd", "update GEd", "delete GEd")), Rec.ev.toString())
    }

    @Test
    fun `the join reminder counts the Default rank's evidence types from two editor sessions`() {
        val default = { api.rankHandler.findById("default")!! }
        try {
            var o = run("join GDStaff", "op GDStaff", "GDStaff: /rank", "look GDStaff")
            run("click GDStaff ${slot(o, "§fDefault")}", "click GDStaff 16", "click GDStaff 10")
            // The second session edits the copy that the RANK_UPDATE put in the cache.
            until { default() !== api.rankHandler.defaultRank }
            o = run("GDStaff: /rank", "look GDStaff")
            run("click GDStaff ${slot(o, "§fDefault")}", "click GDStaff 16", "click GDStaff 13")
            run("join GDa", "GDStaff: /warn GDa w", "GDStaff: /ban GDa b", expect = "[kick GDa]")
            check(run("quit GDStaff", "join GDStaff", expect = "unresolved"), "You have §c2§e unresolved")
        } finally {
            // By this point the handler's defaultRank and the cached Default are different
            // objects, so both are cleared. The cached one is saved so later tests do not inherit
            // the evidence types.
            listOf(api.rankHandler.defaultRank, default()).forEach { it.evidenceRequired.clear() }
            api.rankHandler.repository.update(default())
        }
    }

    @Test
    fun `rank scan counts active grants only`() {
        val r = rank("GScan", 1)
        check(run("join G2", "/rank scan GScan", expect = "No player"), "No player has")
        grant(r, "G2"); grant(r, "G2", 1)
        val o = run("/rank scan gscan", expect = "Scanned")
        check(o, "G2 §ahas §c1 §eGScan§a grant.")
    }

    @Test
    fun `grant through the menu and prompts applies at once`() {
        rank("GVip", 10, "gvip.use") { color = "§a"; prefix = "§a[V] " }
        rank("GSubA", 5) { metadata.add(Rank.Metadata.SUBSCRIPTION) }
        run("join GGranter", "join G3")
        run("/permission add GGranter grant.execute", "/permission add GGranter grant.rank.gvip", "/permission add GGranter grant.rank.gsuba")
        // Permission changes reach the online player only after a delay, so the test waits for all
        // three nodes before opening the menu.
        until { has("GGranter", "grant.execute") && has("GGranter", "grant.rank.gvip") && has("GGranter", "grant.rank.gsuba") }
        run("GGranter: /grant G3", expect = "[menu GGranter]")
        var o = run("look GGranter", "click GGranter 10", "GGranter: r", "wait 150", "GGranter: perm", "GGranter: /grant G3", expect = "[menu GGranter]")
        check(o, "cannot grant a subscription permanently")
        assertEquals(2, o.count { it.contains("Click to grant") }, o.toString())
        assertTrue(o.any { it.startsWith("[look GGranter] 9:") && it.contains("GVip") }, o.toString())
        check(run("click GGranter 9", "GGranter: r", "wait 150", "GGranter: 5x", "GGranter: /grant G3", expect = "[menu GGranter]"), "Invalid duration.")
        o = run("click GGranter 9", "GGranter: r", "wait 150", "GGranter: perm", "look GGranter")
        check(run("click GGranter ${slot(o, "Confirm")}", expect = "Granted"), "GVip§a globally, permanently.")
        until { best("G3") == "GVip" && has("G3", "gvip.use") }
        // The grant also sets the display name in the rank colour and puts the rank prefix in
        // chat.
        assertEquals("§aG3", Bukkit.getPlayer("G3")!!.displayName)
        check(run("G3: hello", expect = "hello"), "[to G3] §a[V] §aG3§7: §fhello")
        assertEquals("GVip", api.grantHandler.repository.findAllByPlayer(id("G3")).single().rank)
        until { "perm G3" in Rec.ev }
        assertTrue(Rec.ev.containsAll(listOf("apply G3 GVip", "perm G3")), Rec.ev.toString())
    }

    @Test
    fun `grants menu removes a grant and the rank falls back`() {
        val r = rank("GRem", 10)
        run("join GStaff", "op GStaff", "join G4")
        grant(r, "G4")
        until { best("G4") == "GRem" }
        run("GStaff: /grants G4", expect = "[menu GStaff]")
        check(run("click GStaff 9", "GStaff: cancel", "GStaff: /grants G4", expect = "[menu GStaff]"), "Cancelled removing grant.")
        check(run("click GStaff 9", "GStaff: gone", expect = "Removed"), "Removed grant successfully.")
        until { best("G4") == "Default" }
        assertEquals("Default", best("G4"))
        assertEquals("gone", api.grantHandler.repository.findAllByPlayer(id("G4")).single().removedReason)
        until { "remove G4 GRem" in Rec.ev }
        assertTrue("remove G4 GRem" in Rec.ev, Rec.ev.toString())
    }

    @Test
    fun `grant history lists and undoes a staff member's grants`() {
        val r = rank("GHi", 10)
        run("join GStaff", "op GStaff", "join GHist", "join G5")
        grant(r, "G5", by = "GHist")
        until { best("G5") == "GHi" }
        check(run("GStaff: /granthistory GHist", expect = "[menu GStaff]"), "Grant History - GHist")
        check(run("look GStaff"), "§eGHi | ")
        check(run("/granthistory undo GHist", expect = "Removed"), "Removed §f1§a grant issued")
        until { best("G5") == "Default" }
        assertEquals("Default", best("G5"))
    }

    @Test
    fun `a timed grant expires by itself`() {
        val r = rank("GExp", 10)
        run("join G6")
        grant(r, "G6", 2000)
        until { best("G6") == "GExp" }
        assertEquals("GExp", best("G6"))
        assertEquals(1, api.grantHandler.active[id("G6")]!!.count { it.rank == "GExp" })
        until(8000) { "expire G6 GExp" in Rec.ev }
        assertEquals("Default", best("G6"))
        assertTrue("expire G6 GExp" in Rec.ev, Rec.ev.toString())
    }

    @Test
    fun `permissions come from ranks, inherited ranks and the player`() {
        rank("GPb", 1, "gpb.z", "gpa.y")
        val r = rank("GPa", 2, "gpa.x", "-gpa.y") { inherits.add("GPb") }
        run("join G7")
        grant(r, "G7")
        until { has("G7", "gpa.x") }
        assertEquals(listOf(true, true, false, false), listOf("gpa.x", "gpb.z", "gpa.y", "g7.own").map { has("G7", it) })
        // Cleared so the check below can only pass on an update event caused by these player-level
        // changes.
        Rec.ev.clear()
        run("/permission add G7 -gpa.x", expect = "-gpa.x")
        run("/permission add G7 g7.own", expect = "g7.own")
        until { !has("G7", "gpa.x") && has("G7", "g7.own") }
        assertEquals(listOf(false, true), listOf("gpa.x", "g7.own").map { has("G7", it) })
        run("/permission remove G7 -gpa.x", expect = "Removed")
        until { has("G7", "gpa.x") }
        assertTrue(has("G7", "gpa.x"))
        assertTrue("perm G7" in Rec.ev, Rec.ev.toString())
        // Bukkit compares permission names without case, so GPA.Y is gpa.y, which the explicit
        // negation keeps false even for an op. An unset node such as any.node is true for an op.
        run("op G7")
        assertEquals(listOf(true, false), listOf("any.node", "GPA.Y").map { has("G7", it) })
    }

    @Test
    fun `chat shows the tag, the rank prefix and the name in the rank colour`() {
        val r = rank("GChat", 10) { color = "§b"; prefix = "§8[§bC§8] " }
        run("join G8")
        grant(r, "G8")
        until { best("G8") == "GChat" }
        api.profileHandler.findById(id("G8"))!!.apply { customTag = "&d[T]"; chatColor = "GREEN" }
        check(run("G8: hi", expect = "[to G8]"), "[to G8] §d[T]§8[§bC§8] §bG8§7: §ahi")
    }

    @Test
    fun `list shows visible ranks, then players by rank with subscribers first`() {
        val lo = rank("GL1", 30) { color = "§6" }
        val hi = rank("GL2", 32) { color = "§2" }
        rank("GHid", 33) { metadata.add(Rank.Metadata.HIDDEN) }
        val sub = rank("GLs", 1) { metadata.add(Rank.Metadata.SUBSCRIPTION); prefix = "§8[§dS§8]" }
        run("join G9b", "join G9s", "join G9a")
        grant(lo, "G9s"); grant(sub, "G9s", 3600000); grant(lo, "G9a"); grant(hi, "G9b")
        until { api.grantHandler.findSubscription(id("G9s")) != null && best("G9a") == "GL1" && best("G9b") == "GL2" }
        var o = run("G9a: /list")
        assertFalse(o.any { it.contains("GHid") }, o.toString())
        val line = o.first { it.contains("§6G9a") }
        assertTrue(line.indexOf("§2G9b") < line.indexOf("§dS§6G9s") && line.indexOf("§dS§6G9s") < line.indexOf("§6G9a"), line)
        o = run("/list")
        check(o, "§eGHid§f, §2GL2§f, §6GL1")
    }

    @Test
    fun `rank placeholders resolve for best, scoped and global ranks`() {
        val g = rank("GPg", 40) { color = "§3" }
        val s = rank("GPs", 41)
        run("join G10")
        grant(g, "G10"); grant(s, "G10", scopes = setOf(Venom.instance.serverHandler.server.id))
        until { best("G10") == "GPs" && api.grantHandler.findGlobalRank(id("G10")) != null }
        check(run("papi G10 %venom_rank_best_name% %venom_rank_scoped_priority% %venom_rank_global_color% %venom_rank_global_displayName% %venom_rank_global_weight%"),
            "[papi G10] GPs 41 §3 §3GPg 40")
    }

    @Test
    fun `a subscriber joining a hub is told the time left`() {
        grant(rank("GSubH", 3) { metadata.add(Rank.Metadata.SUBSCRIPTION) }, "G11", 7200000)
        val o = run("join G11", expect = "subscription")
        check(o, "[to G11] §bYou have §f1 hour 59 minutes 5"); check(o, "left on your §eGSubH§b subscription!")
    }
}
