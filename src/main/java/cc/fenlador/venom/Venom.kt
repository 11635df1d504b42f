/*
 * Bukkit plugin entry point that builds the database-backed API from config, wires the server and
 * permission handlers into it, registers commands, argument types, message listeners and Bukkit
 * event listeners, and starts a repeating grant expiry task. The order in onEnable matters: the
 * static instance is set first, the default config is saved before any option is read, and the
 * server handler is built before its server is handed to the API's network handler. onDisable
 * releases the server handler and then the database handler.
 */
package cc.fenlador.venom

import cc.fenlador.proton.Proton
import cc.fenlador.venom.api.APIListener
import cc.fenlador.venom.api.command.ConvertCommand
import cc.fenlador.venom.api.command.FindCommand
import cc.fenlador.venom.api.command.ListCommand
import cc.fenlador.venom.api.command.SeenCommand
import cc.fenlador.venom.api.command.SessionCommand
import cc.fenlador.venom.api.placeholder.RankExpansion
import cc.fenlador.venom.api.placeholder.ServerExpansion
import cc.fenlador.venom.database.mongo.MongoOptions
import cc.fenlador.venom.database.mongo.RedisOptions
import cc.fenlador.venom.grant.command.GrantCommand
import cc.fenlador.venom.grant.command.GrantHistoryCommand
import cc.fenlador.venom.grant.command.GrantHistoryUndoCommand
import cc.fenlador.venom.grant.command.GrantsCommand
import cc.fenlador.venom.grant.provider.GrantBukkitAdapter
import cc.fenlador.venom.permission.PermissionHandler
import cc.fenlador.venom.permission.command.PermissionAddCommand
import cc.fenlador.venom.permission.command.PermissionRemoveCommand
import cc.fenlador.venom.permission.listener.PermissionListener
import cc.fenlador.venom.permission.parasite.PermissionParasiteListener
import cc.fenlador.venom.profile.command.ChatColorCommand
import cc.fenlador.venom.profile.command.MessageCommand
import cc.fenlador.venom.profile.command.ReplyCommand
import cc.fenlador.venom.profile.command.SoundsCommand
import cc.fenlador.venom.profile.command.ToggleChatCommand
import cc.fenlador.venom.profile.command.ToggleMessagesCommand
import cc.fenlador.venom.profile.command.ignore.IgnoreCommand
import cc.fenlador.venom.profile.command.ignore.IgnoreListCommand
import cc.fenlador.venom.profile.command.ignore.IgnoreRemoveCommand
import cc.fenlador.venom.profile.provider.UUIDParameterProvider
import cc.fenlador.venom.punishment.command.BanCommand
import cc.fenlador.venom.punishment.command.BlacklistCommand
import cc.fenlador.venom.punishment.command.GhostMuteCommand
import cc.fenlador.venom.punishment.command.KickCommand
import cc.fenlador.venom.punishment.command.MuteCommand
import cc.fenlador.venom.punishment.command.WarnCommand
import cc.fenlador.venom.punishment.command.alt.AltsCommand
import cc.fenlador.venom.punishment.command.evidence.UnresolvedPunishmentsCommand
import cc.fenlador.venom.punishment.command.history.HistoryCommand
import cc.fenlador.venom.punishment.command.history.StaffHistoryCommand
import cc.fenlador.venom.punishment.listener.EvidenceListener
import cc.fenlador.venom.punishment.listener.MuteListener
import cc.fenlador.venom.punishment.parasite.PunishmentListener
import cc.fenlador.venom.rank.command.RankCommand
import cc.fenlador.venom.rank.command.RankScanCommand
import cc.fenlador.venom.rank.data.Rank
import cc.fenlador.venom.rank.provider.RankParameterProvider
import cc.fenlador.venom.server.ServerHandler
import cc.fenlador.venom.tag.command.TagCommand
import cc.fenlador.venom.tag.command.TagEditorCommand

import java.util.UUID

import org.bukkit.plugin.java.JavaPlugin

class Venom : JavaPlugin() {

    companion object {
        /**
         * Set at the start of onEnable; reading it before the plugin is enabled throws
         * UninitializedPropertyAccessException.
         */
        lateinit var instance: Venom
    }

    /**
     * Built in onEnable from the Mongo and Redis options read from config; the handlers used below
     * (network, grant, database) are reached through it.
     */
    lateinit var api: VenomAPI

    lateinit var serverHandler: ServerHandler

    lateinit var permissionHandler: PermissionHandler

    override fun onEnable() {
        instance = this
        // Copies the bundled config.yml into the data folder only when no file exists yet, so the
        // redis.* and mongo.* reads below find their keys on a first run without overwriting a
        // user's edits.
        saveDefaultConfig()

        this.api = VenomAPI(
            this.getMongoOptions(),
            this.getRedisOptions()
        )
        this.serverHandler = ServerHandler(this)
        this.permissionHandler = PermissionHandler(this)

        val proton = Proton.getInstance()

        // Each command class is registered with Proton's shared command handler; the list needs no
        // particular order.
        proton.commandHandler.registerClass(BanCommand::class.java)
        proton.commandHandler.registerClass(BlacklistCommand::class.java)
        proton.commandHandler.registerClass(KickCommand::class.java)
        proton.commandHandler.registerClass(MuteCommand::class.java)
        proton.commandHandler.registerClass(GhostMuteCommand::class.java)
        proton.commandHandler.registerClass(WarnCommand::class.java)
        proton.commandHandler.registerClass(HistoryCommand::class.java)
        proton.commandHandler.registerClass(StaffHistoryCommand::class.java)
        proton.commandHandler.registerClass(AltsCommand::class.java)
        proton.commandHandler.registerClass(UnresolvedPunishmentsCommand::class.java)
        proton.commandHandler.registerClass(TagCommand::class.java)
        proton.commandHandler.registerClass(TagEditorCommand::class.java)
        proton.commandHandler.registerClass(RankCommand::class.java)
        proton.commandHandler.registerClass(RankScanCommand::class.java)
        proton.commandHandler.registerClass(GrantCommand::class.java)
        proton.commandHandler.registerClass(GrantsCommand::class.java)
        proton.commandHandler.registerClass(GrantHistoryCommand::class.java)
        proton.commandHandler.registerClass(GrantHistoryUndoCommand::class.java)
        proton.commandHandler.registerClass(ListCommand::class.java)
        proton.commandHandler.registerClass(FindCommand::class.java)
        proton.commandHandler.registerClass(SeenCommand::class.java)
        proton.commandHandler.registerClass(SessionCommand::class.java)
        proton.commandHandler.registerClass(ConvertCommand::class.java)
        proton.commandHandler.registerClass(ChatColorCommand::class.java)
        proton.commandHandler.registerClass(MessageCommand::class.java)
        proton.commandHandler.registerClass(ReplyCommand::class.java)
        proton.commandHandler.registerClass(SoundsCommand::class.java)
        proton.commandHandler.registerClass(ToggleChatCommand::class.java)
        proton.commandHandler.registerClass(ToggleMessagesCommand::class.java)
        proton.commandHandler.registerClass(IgnoreCommand::class.java)
        proton.commandHandler.registerClass(IgnoreListCommand::class.java)
        proton.commandHandler.registerClass(IgnoreRemoveCommand::class.java)
        proton.commandHandler.registerClass(PermissionAddCommand::class.java)
        proton.commandHandler.registerClass(PermissionRemoveCommand::class.java)

        // Providers for the Rank and UUID types, registered after the command classes that take
        // such arguments.
        proton.commandHandler.registerParameterType(Rank::class.java, RankParameterProvider())
        proton.commandHandler.registerParameterType(UUID::class.java, UUIDParameterProvider())

        this.api.networkHandler.server = this.serverHandler.server
        // The grant handler gets a provider built from this plugin.
        this.api.grantHandler.provider = GrantBukkitAdapter(this)
        // Both listeners are constructed with this plugin and handed to the database handler's
        // symbiote object.
        this.api.databaseHandler.symbiote.addListener(PunishmentListener(this))
        this.api.databaseHandler.symbiote.addListener(PermissionParasiteListener(this))

        val pluginManager = this.server.pluginManager

        // Each listener is registered with this plugin as its owner, so Bukkit drops them when the
        // plugin is disabled.
        pluginManager.registerEvents(APIListener(this), this)
        pluginManager.registerEvents(MuteListener(this), this)
        pluginManager.registerEvents(EvidenceListener(this), this)
        pluginManager.registerEvents(PermissionListener(this), this)

        // The expansion is registered only when PlaceholderAPI is loaded; it hands the server
        // placeholders on to ServerExpansion.
        if (pluginManager.getPlugin("PlaceholderAPI") != null) {
            RankExpansion.register()
        }

        // Runs the grant expiry service off the main server thread, first after 40 ticks and then
        // every 40 ticks, which is two seconds at the normal rate of 20 ticks per second.
        this.server.scheduler.runTaskTimerAsynchronously(this, this.api.grantHandler.expiryService, 40L, 40L)
    }

    override fun onDisable() {
        // Disposal order: the server handler is released first, then the database handler that the
        // API connections run through.
        this.serverHandler.dispose()
        this.api.databaseHandler.dispose()
    }

    private fun getRedisOptions(): RedisOptions {
        // A blank redis.pass in config becomes null below, so an empty string is never passed on
        // as a password; for example pass: "" gives RedisOptions(host, port, null).
        val pass = this.config.getString("redis.pass")

        // getInt returns 0 when redis.port is missing, so the port is 0 rather than an error in
        // that case.
        return RedisOptions(
            this.config.getString("redis.host"),
            this.config.getInt("redis.port"),
            if (pass == "") null else pass)
    }

    /**
     * Same blank-to-null rule as for Redis, applied to mongo.user, mongo.pass and
     * mongo.authDatabase; host and database are passed exactly as read, even when blank.
     */
    private fun getMongoOptions(): MongoOptions {
        val user = this.config.getString("mongo.user")
        val pass = this.config.getString("mongo.pass")
        val authDatabase = this.config.getString("mongo.authDatabase")

        // Arguments are positional: host, port, user, password, database, auth database; for
        // example user "" and authDatabase "admin" give a null user but keep "admin".
        return MongoOptions(
            this.config.getString("mongo.host"),
            this.config.getInt("mongo.port"),
            if (user == "") null else user,
            if (pass == "") null else pass,
            this.config.getString("mongo.database"),
            if (authDatabase == "") null else authDatabase)
    }
}
