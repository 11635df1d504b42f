/*
 * Integration tests for profiles, private messages, chat settings and tags. They run on the shared
 * TestServer and check both the returned output lines and the documents read back through the
 * API's repositories. The Seen object records profile loads and sync packets, so that broadcasts
 * can be asserted. Players are named with an F prefix so the AfterEach hook can quit them all
 * between tests. The waits and sleeps give asynchronous saves and packets time before a later step
 * reads them.
 */
package cc.fenlador.venom

import cc.fenlador.symbiote.Symbiote
import cc.fenlador.symbiote.parasite.Parasite
import cc.fenlador.symbiote.parasite.ParasiteListener
import cc.fenlador.venom.profile.data.Profile
import cc.fenlador.venom.profile.event.ProfileLoadEvent
import cc.fenlador.venom.tag.data.Tag
import com.google.gson.JsonObject
import org.bukkit.Bukkit
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

/**
 * A getter, so each use reads the plugin instance current at that moment.
 */
private val api get() = Venom.instance.api
private fun id(name: String) = UUID.nameUUIDFromBytes("OfflinePlayer:$name".toByteArray())
/**
 * True when a line addressed to the given target, such as "to FMia", holds all parts. It returns a
 * Boolean so that negations can be checked too.
 */
private fun List<String>.has(to: String, vararg parts: String) = any { it.startsWith("[$to]") && parts.all { p -> p in it } }
/**
 * Asserts each flag in order; a failing one is named by its index, e.g. "check 2", together with
 * the whole output.
 */
private fun check(out: List<String>, vararg ok: Boolean) = ok.forEachIndexed { i, b -> assertTrue(b, "check $i: $out") }

/** Profile loads and NAME_UPDATE/TAG_UPDATE packets, as this server sees them. */
private object Seen : Listener, ParasiteListener {
    /**
     * Written from listeners and read by the test thread, so the list is a concurrent one.
     */
    val log = CopyOnWriteArrayList<String>()
    init {
        // Read first so TestServer is initialised before Venom.instance is used.
        TestServer.server
        api.databaseHandler.symbiote.addListener(this)
        Bukkit.getServer().pluginManager.registerEvents(this, Venom.instance)
    }
    @EventHandler fun load(e: ProfileLoadEvent) { log += "load ${e.profile.name}" }
    @Parasite(id = "NAME_UPDATE") fun name(d: JsonObject) { log += "$d" }
    @Parasite(id = "TAG_UPDATE") fun tag(d: JsonObject) { log += "$d" }
}

class ProfileTest {

    @AfterEach
    fun leave() = Bukkit.getOnlinePlayers().filter { it.name.startsWith("F") }.forEach { TestServer.server.command("quit ${it.name}") }

    @Test
    fun `join creates then loads a profile with address and changed name, quit drops its caches`() {
        val p = api.profileHandler
        val new = id("FNew")
        // FNew is created once, then renamed to FOld in storage, so the next join sees a changed
        // name.
        TestServer.run("join FNew", "quit FNew", "wait 300")
        p.repository.update(p.repository.findById(new)!!.apply { name = "FOld" })
        Seen.log.clear()
        // FAnna joins with an address. FNew's rejoin must restore the stored name and send a
        // packet containing "FNew".
        TestServer.run("join FAnna 10.70.6.1", "join FNew", "quit FAnna", "quit FNew", "wait 300")
        val anna = p.repository.findById(id("FAnna"))!!
        assertEquals("FAnna" to true, anna.name to ("10.70.6.1" in anna.identifiers))
        assertEquals("FNew" to new, p.repository.findById(new)!!.name to p.findId("fnew"))
        assertTrue(Seen.log.containsAll(listOf("load FAnna", "load FNew")) && Seen.log.any { "\"FNew\"" in it }, "${Seen.log}")
        // After quitting, FAnna's id must be gone from the profile cache, the active grants and
        // the mutes.
        assertTrue(listOf(p.cache, api.grantHandler.active, api.punishmentHandler.mutes).none { id("FAnna") in it })
        TestServer.run("join FAnna")
        // Rejoining loads the stored profile, so the creation time is kept.
        assertEquals(anna.created, p.cache[id("FAnna")]!!.created)
        // another server's rename reaches this server's name store
        val json = JsonObject().apply { addProperty("_id", "$new"); addProperty("name", "FNewer") }
        api.databaseHandler.symbiote.sendPacket(Symbiote("NAME_UPDATE", json))
        // The sleep lets the packet arrive. The new name must then resolve, and the old one must
        // no longer resolve.
        Thread.sleep(300)
        assertEquals(new to null, p.findId("FNewer") to p.findId("FNew"))
    }

    @Test
    fun `msg and reply deliver both ways, refuse no partner, messages off unless bypass, and ignores`() {
        // The script covers a reply with nobody to reply to, a message and its reply, togglepm,
        // the bypass permission, and finally an ignore.
        val o = TestServer.run("join FMia", "join FMax", "FMia: /r hi", "wait 300", "FMia: /msg FMax hello", "FMax: /r back", "wait 300",
            "FMax: /togglepm", "wait 300", "FMia: /msg FMax again", "/permission add FMia command.message.bypass", "wait 500",
            "FMia: /msg FMax bypass", "FMax: /ignore FMia", "wait 300", "FMia: /msg FMax dropped", "FMax: /msg FMia nope")
        // Sound lines show that the message sound played. After togglepm, "again" is refused but
        // "bypass" arrives. Once FMax ignores FMia, FMia still sees her own "To" line for
        // "dropped", while FMax's message to her is refused.
        check(o, o.has("to FMia", "no one to reply to"), o.has("sound FMax"), o.has("to FMax", "From", "hello"),
            o.has("sound FMia"), o.has("to FMia", "From", "back"), o.has("to FMia", "has private messages disabled"),
            !o.has("to FMax", "again"), o.has("to FMax", "From", "bypass"), o.has("to FMia", "To", "dropped"),
            !o.has("to FMax", "dropped"), o.has("to FMax", "as you have them ignored"), !o.has("to FMia", "nope"))
    }

    @Test
    fun `sounds, togglechat and togglepm switch off and are saved`() {
        // FSam switches off message sounds and global chat before FSue talks, and private messages
        // before FSue's second message.
        val o = TestServer.run("join FSam", "join FSue", "FSam: /sounds", "FSam: /togglechat", "wait 300", "FSue: hello sam",
            "FSue: /msg FSam psst", "FSam: /togglepm", "wait 300", "FSue: /msg FSam again")
        val s = api.profileHandler.repository.findById(id("FSam"))!!.settings
        // "psst" still arrives, but without a sound, and after togglepm "again" is refused. The
        // stored settings must hold all three as false.
        check(o, o.has("to FSue", "hello sam"), !o.has("to FSam", "hello sam"), o.has("to FSam", "psst"), !o.has("sound FSam"),
            o.has("to FSue", "disabled"), !o.has("to FSam", "again"),
            !s.receiveMessagingSounds && !s.viewGlobalChat && !s.receiveMessages)
    }

    @Test
    fun `ignore refuses self and duplicates, lists, hides chat, and is removed`() {
        // The order covers self, first add, duplicate, list, hidden chat, remove, unignore of
        // someone no longer ignored, and an empty list.
        val o = TestServer.run("join FIan", "join FIda", "FIan: /ignore FIan", "FIan: /ignore FIda", "wait 300",
            "FIan: /ignore FIda", "wait 300", "FIan: /ignore list", "wait 300", "FIda: hi ian", "FIan: /ignore remove FIda",
            "wait 300", "FIan: /unignore FIda", "wait 300", "FIan: /ignore list", "wait 300")
        check(o, o.has("to FIan", "cannot ignore yourself"), o.has("to FIan", "now ignoring"), o.has("to FIan", "already ignoring"),
            o.has("to FIan", "1\u00a7e player: \u00a7cFIda"), o.has("to FIda", "hi ian"), !o.has("to FIan", "hi ian"),
            o.has("to FIan", "no longer ignoring"), o.has("to FIan", "aren't ignoring"), o.has("to FIan", "not ignoring anyone"),
            api.profileHandler.repository.findById(id("FIan"))!!.ignore.isEmpty())
    }

    @Test
    fun `chatcolor sets a permitted colour, resets it on a second click, refuses without permission`() {
        // FCal clicks slot 3 before and after getting color.red. FCid uses the color alias, the
        // color.* wildcard and slot 1.
        val o = TestServer.run("join FCal", "join FCid", "FCal: /chatcolor", "click FCal 3", "/permission add FCal color.red",
            "/permission add FCid color.*", "wait 500", "FCal: /chatcolor", "click FCal 3", "wait 300", "FCal: in red",
            "FCal: /chatcolor", "click FCal 3", "wait 300", "FCal: in white", "FCid: /color", "click FCid 1", "FCid: in yellow")
        // The expectations make slot 3 red and slot 1 yellow. The second click on red resets FCal
        // to white, stored as "WHITE".
        check(o, o.has("menu FCal", "Colors"), o.has("to FCal", "No permission."), o.has("to FCid", "\u00a7cin red"),
            o.has("to FCid", "\u00a7fin white"), o.has("to FCal", "\u00a7ein yellow"),
            api.profileHandler.repository.findById(id("FCal"))!!.chatColor == "WHITE")
    }

    @Test
    fun `tag lists ready tags, sets a permitted one shown in chat, clears it on a second click`() {
        // Entries go straight into the cache under lowercased keys. FDraft has no display name, so
        // it is not ready and must not be listed.
        api.tagHandler.cache["ftag"] = Tag("FTag").apply { prefix = "\u00a76[FT]"; displayName = "FTagName"; priority = -1000 }
        api.tagHandler.cache["fdraft"] = Tag("FDraft").apply { prefix = "[FDraft]" }
        val menu = TestServer.run("join FTom", "join FTia", "FTom: /tag", "look FTom")
        // The slot is cut out of a look line between "] " and ":", e.g. "[look FTom] 10: ..."
        // gives "10".
        val slot = menu.first { "FTagName" in it }.substringAfter("] ").substringBefore(":")
        // The first click, before the permission, is refused. prefix.ftag names the lowercased id,
        // and FTia relies on prefix.*. FTom's second click clears the tag, so "plain" appears
        // without the prefix.
        val o = TestServer.run("click FTom $slot", "/permission add FTom prefix.ftag", "/permission add FTia prefix.*", "wait 500",
            "FTom: /tag", "click FTom $slot", "FTom: tagged", "FTom: /tag", "click FTom $slot", "FTom: plain",
            "FTia: /tag", "click FTia $slot", "FTia: wildcard")
        check(menu + o, menu.none { "FDraft" in it }, o.has("to FTom", "No permission."), o.has("to FTia", "[FT]§fFTom", "tagged"),
            o.has("to FTia", "plain") && !o.has("to FTia", "[FT]§fFTom", "plain"), o.has("to FTom", "[FT]§fFTia", "wildcard"))
    }

    @Test
    fun `tageditor creates a tag through prompts, edits it, saves and syncs it as TAG_UPDATE`() {
        Seen.log.clear()
        // Slot 4 is followed by the new tag's name, and slots 11, 13 and 15 by the prefix, the
        // display name and the priority. Priority "x" is refused before 7 is accepted, and slot 22
        // creates the tag.
        val o = TestServer.run("join FEd", "op FEd", "FEd: /tageditor", "click FEd 4", "FEd: FEdTag", "click FEd 11", "FEd: &5[Ed]",
            "click FEd 13", "FEd: &5Ed", "click FEd 15", "FEd: x", "click FEd 15", "FEd: 7", "click FEd 22", "wait 500", "look FEd")
        val slot = o.first { "FEdTag" in it && "look" in it }.substringAfter("] ").substringBefore(":")
        // Reopens the now cached tag and changes its prefix. The assertions below expect this edit
        // to be stored and broadcast.
        TestServer.run("click FEd $slot", "click FEd 11", "FEd: &d[Ed]", "wait 500")
        // Read back from the repository with the id in its original case.
        val t = api.tagHandler.repository.findById("FEdTag")!!
        check(o, o.has("to FEd", "not a whole number"), o.has("to FEd", "Created tag"), Seen.log.any { "\u00a7d[Ed]" in it },
            t.prefix == "\u00a7d[Ed]" && t.displayName == "\u00a75Ed" && t.priority == 7)
        // another server's edit reaches this server's tag cache
        api.databaseHandler.symbiote.sendPacket(Symbiote("TAG_UPDATE", Tag("FEdTag").apply { prefix = "[X]" }))
        Thread.sleep(300)
        // After the sleep, the lookup by lowercased id returns the packet's copy with prefix "[X]"
        // in place of the earlier one.
        assertEquals("[X]", api.tagHandler.findById("fedtag")!!.prefix)
    }
}
