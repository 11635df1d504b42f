/*
 * Connects Bukkit player events to the API caches. At pre-login it loads the player's profile from
 * the Mongo collection, or creates a new one, and records the name and address. It writes changes
 * in an async task, refuses players with a ban or blacklist, fills the mute, profile and grant
 * caches, then fires ProfileLoadEvent. Quit removes those cache entries again. For chat, the
 * handler at HIGH removes recipients who hide global chat or ignore the sender. The handler at
 * HIGHEST then formats the message, sends it to the remaining recipients and cancels the event.
 */
package cc.fenlador.venom.api

import cc.fenlador.symbiote.Symbiote
import cc.fenlador.venom.Venom
import cc.fenlador.venom.profile.data.Profile
import cc.fenlador.venom.profile.event.ProfileLoadEvent
import cc.fenlador.venom.profile.exception.ProfileLoadException
import cc.fenlador.venom.punishment.data.Punishment
import cc.fenlador.venom.punishment.parasite.PunishmentListener
import cc.fenlador.venom.util.TimeUtil

import com.google.gson.JsonObject
import com.mongodb.client.model.Filters

import org.bukkit.Bukkit
import org.bukkit.ChatColor
import org.bukkit.event.EventHandler
import org.bukkit.event.EventPriority
import org.bukkit.event.Listener
import org.bukkit.event.player.AsyncPlayerChatEvent
import org.bukkit.event.player.AsyncPlayerPreLoginEvent
import org.bukkit.event.player.PlayerJoinEvent
import org.bukkit.event.player.PlayerQuitEvent

class APIListener(private val instance: Venom) : Listener {

    /**
     * AsyncPlayerPreLoginEvent runs off the main thread, so the blocking database reads below do
     * not stall the server tick.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    private fun onPreLogin(event: AsyncPlayerPreLoginEvent) {
        // Reject the login if a player with this id is still online
        if (instance.server.getPlayer(event.uniqueId) != null) {
            // Returning here refuses the login before any database access.
            event.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER, "You logged in too fast! Please relog.")
            return
        }

        // The document is looked up by the UUID's string form. When no document matches, first()
        // yields null and the elvis branch creates a fresh profile.
        val profile = instance.api.profileHandler.repository.collection // Load the player's profile
                .find(Filters.eq("_id", event.uniqueId.toString()))
                .first()?.let { // If their profile exists, parse from JSON string to object
                    try {
                        instance.api.gson.fromJson(it.toJson(), Profile::class.java)
                    } catch (ex: Exception) {
                        // The result is set before throwing, so the player is refused even though
                        // the exception ends this handler.
                        event.loginResult = AsyncPlayerPreLoginEvent.Result.KICK_OTHER
                        event.kickMessage = "${ChatColor.RED}There was an issue contacting the API, please try again later."

                        throw ProfileLoadException(event.uniqueId, ex.message!!)
                    }
                }
                ?: Profile(event.uniqueId) // If doesn't exist, create a new profile

        // The textual IP is stored as an identifier and later used to match punishments by
        // address.
        val identifier = event.address.hostAddress // If the profile identifiers don't include the IP, add it!

        // Update the name when it changed or the profile is not cached yet
        val updateName = profile.name == event.name && !instance.api.profileHandler.isCached(event.uniqueId) || profile.name != event.name
        val updateAddress = !profile.identifiers.contains(identifier)

        // Replace name, before the task below can write the profile
        profile.name = event.name

        // updateName reduces to "the name differs, or the profile is not cached". For example, a
        // stored name "Alex" and a login as "Alex" with no cache entry still give true, so the
        // write and the NAME_UPDATE packet run.
        if (updateName || updateAddress) {
            if (updateAddress)
                // The updateAddress check keeps the same address from being added twice.
                profile.identifiers.add(identifier)

            // The task holds the same profile object, so changes made below before it runs may be
            // in what it writes. The profile is written on a name change too: updateId skips its
            // write when the name store already holds the name, even if the stored one differs.
            Bukkit.getServer().scheduler.runTaskAsynchronously(instance, Runnable {
                if (updateName) {
                    // The packet payload carries the UUID string and the new name.
                    val json = JsonObject()
                    json.addProperty("_id", event.uniqueId.toString())
                    json.addProperty("name", event.name)

                    instance.api.profileHandler.updateId(event.uniqueId, event.name)
                    instance.api.databaseHandler.symbiote.sendPacket(Symbiote("NAME_UPDATE", json))
                }

                // The whole profile is written whichever flag started the task.
                instance.api.profileHandler.repository.update(profile)
            })
        }

        // Ensure viable punishments
        instance.api.punishmentHandler.repository.findByVictimOrIdentifier(event.uniqueId, profile.identifiers).let {
            // With no punishments, both the ban check and mute caching are skipped, so no mutes
            // entry is stored for this player.
            if (it.isNotEmpty()) {
                // Only these two types can refuse the login. MUTE and GHOST_MUTE are cached below
                // instead.
                val blacklist = arrayListOf(Punishment.Type.BLACKLIST, Punishment.Type.BAN)

                instance.api.punishmentHandler.repository.findMostRecentPunishment(
                    it,
                    blacklist
                )?.let { punishment ->
                    event.loginResult = AsyncPlayerPreLoginEvent.Result.KICK_BANNED
                    event.kickMessage = PunishmentListener.getPunishmentKickMessage(event.uniqueId, punishment, false)

                    // Leaving here skips the profile, grant and event steps below, but the async
                    // write scheduled above still runs.
                    return
                }
            }

            // Cache the player's mute punishments
            instance.api.punishmentHandler.mutes[profile.id] = it.filter { punishment ->
                punishment.type == Punishment.Type.MUTE || punishment.type == Punishment.Type.GHOST_MUTE
            }.toHashSet()
        }

        // Cache profile
        instance.api.profileHandler.cache[profile.id] = profile

        // Load grants and cache
        instance.api.grantHandler.repository.findAllByPlayer(event.uniqueId).let { grants ->
            instance.api.grantHandler.active[profile.id] = arrayListOf()
            // Any earlier list is replaced, and only active grants are kept. The three setters
            // below receive every grant, inactive ones included.
            instance.api.grantHandler.active[profile.id]!!.addAll(grants.filter { it.isActive })

            instance.api.grantHandler.setGlobal(event.uniqueId, instance.serverHandler.server, grants)
            instance.api.grantHandler.setScoped(event.uniqueId, instance.serverHandler.server, grants)
            instance.api.grantHandler.setSubscription(event.uniqueId, grants)
        }


        // The event fires after the caches are filled, so its listeners can read the profile and
        // grants from them.
        instance.server.pluginManager.callEvent(ProfileLoadEvent(profile))
    }

    @EventHandler(priority = EventPriority.LOWEST)
    private fun onPlayerJoin(event: PlayerJoinEvent) {
        // The subscription reminder is shown only on hub servers.
        if (!Venom.instance.serverHandler.server.isHub) {
            return
        }

        // An empty list stands in when pre-login left no active entry. Without a subscription
        // grant, no message is sent.
        val subGrant = instance.api.grantHandler.findSubscriptionGrant(
            event.player.uniqueId,
            instance.api.grantHandler.active.getOrDefault(event.player.uniqueId, arrayListOf())
        ) ?: return

        // If the grant's rank cannot be found, the message is not sent.
        val rank = instance.api.rankHandler.findById(subGrant.rank) ?: return

        event.player.sendMessage(
            "${ChatColor.AQUA}You have ${ChatColor.WHITE}${TimeUtil.formatIntoDetailedString(
                subGrant.remaining
            )}${ChatColor.AQUA} left on your ${rank.displayName}${ChatColor.AQUA} subscription!"
        )
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    private fun onPlayerQuit(event: PlayerQuitEvent) {
        // Clearing these entries means the next login rebuilds them from the database.
        instance.api.grantHandler.active.remove(event.player.uniqueId)
        instance.api.profileHandler.cache.remove(event.player.uniqueId)
        instance.api.punishmentHandler.mutes.remove(event.player.uniqueId)
    }

    @EventHandler(priority = EventPriority.HIGH)
    private fun onFilterChat(event: AsyncPlayerChatEvent) {
        // A recipient without a cached profile gets null, which falls to false and keeps them.
        // This runs at HIGH, before the formatter at HIGHEST reads the recipients.
        event.recipients.removeIf {
            Venom.instance.api.profileHandler.findById(it.uniqueId)?.let { profile ->
                !profile.settings.viewGlobalChat || profile.ignore.contains(event.player.uniqueId)
            } ?: false
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    private fun onAsyncPlayerChat(event: AsyncPlayerChatEvent) {
        if (event.isCancelled) {
            return
        }

        // When formatting is off, the server's default chat handling applies, but the recipient
        // filter above still holds.
        if (!instance.serverHandler.chatFormatEnabled) {
            return
        }

        val profile = instance.api.profileHandler.findById(event.player.uniqueId)
        val chatColor = try {
            val color = profile?.chatColor ?: "WHITE"
            // An unknown name such as a stale setting makes valueOf throw
            // IllegalArgumentException, which falls back to WHITE.
            ChatColor.valueOf(color)
        } catch (ex: Exception) {
            ChatColor.WHITE
        }

        val rank = instance.api.grantHandler.findBestRank(event.player.uniqueId)
        val prefix = rank.prefix
        // Colour codes are translated before {message} is substituted. With the template
        // "&7{name}: {message}", the rank and tag prefixes get their '&' codes converted, but '&'
        // typed by the player stays literal.
        val message = ChatColor.translateAlternateColorCodes('&', instance.serverHandler.chatFormatText
            .replace("{rank}", prefix)
            .replace("{prefix}", profile?.findTagPrefix() ?: "")
            .replace("{name}", "${rank.color}${event.player.name}"))
            .replace("{message}", "${chatColor}${event.message}")

        // Cancelling stops the server's own broadcast, so the loop below is the only delivery.
        event.isCancelled = true

        event.recipients.forEach {
            it.sendMessage(message)
        }
    }

}
