// Stand-in for a Bukkit 1.8 server: loads the plug-ins, runs the main thread and the console, and prints what players and the console receive.
package standin.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.server.ServerCommandEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * A small Bukkit 1.8 server without a world. Console lines (one action each):
 * <pre>
 *   join &lt;name&gt; [address]       quit &lt;name&gt;
 *   &lt;name&gt;: &lt;text&gt;              the player types it (conversation, command or chat)
 *   /&lt;command line&gt;             the console runs a command
 *   op &lt;name&gt;   deop &lt;name&gt;
 *   click &lt;name&gt; &lt;slot&gt; [TYPE]  look &lt;name&gt;
 *   papi &lt;name&gt; &lt;text&gt;
 *   wait &lt;ms&gt;   stop
 * </pre>
 * Output lines: "[to name] message", "[console] message", "[kick name] message",
 * "[sound name] SOUND", "[menu name] title", "[papi name] result", "[look name] ...".
 * Notes and errors go to standard error.
 */
public class StandInServer implements Server {

    private static final String UNKNOWN_COMMAND = "Unknown command. Type \"/help\" for help.";
    private static final Pattern PLAYER_LINE = Pattern.compile("^([^\\s:]+): ?(.*)$");

    private final File dir;
    private final PrintStream out;
    private final List<String> lines = new ArrayList<>();
    private final StandInScheduler scheduler = new StandInScheduler();
    private final StandInPluginManager pluginManager;
    private final StandInConsole console = new StandInConsole(this);
    private final List<StandInPlayer> players = new CopyOnWriteArrayList<>();
    private final Set<UUID> ops = ConcurrentHashMap.newKeySet();
    /**
     * The limit is fixed at 100 in this stub; a Bukkit server takes max-players from its settings.
     */
    private final int maxPlayers = 100;
    private volatile boolean started;
    private volatile boolean stopped;

    public StandInServer(File dir, PrintStream out) {
        this.dir = dir;
        this.out = out;
        this.pluginManager = new StandInPluginManager(this, new File(dir, "plugins"));
    }

    // ----- life cycle -----

    /**
     * Sets this as Bukkit's server, starts the main thread and the async pool, and loads and
     * enables (on the main thread, in depend order) the built-in Proton and PlaceholderAPI
     * stand-ins, the jars in plugins/, and the plug-in whose plugin.yml each given class loader
     * holds. Returns once all are enabled.
     */
    public void start(ClassLoader... classpathPlugins) {
        if (started) {
            throw new IllegalStateException("Already started");
        }
        started = true;
        Bukkit.setServer(this);
        scheduler.start();
        ClassLoader own = StandInServer.class.getClassLoader();
        List<StandInPluginManager.Candidate> candidates = new ArrayList<>();
        addIfFound(candidates, StandInPluginManager.builtIn("cc.fenlador.proton.Proton", "Proton", own));
        addIfFound(candidates, StandInPluginManager.builtIn("me.clip.placeholderapi.PlaceholderAPIPlugin", "PlaceholderAPI", own));
        candidates.addAll(pluginManager.jars(own));
        for (ClassLoader loader : classpathPlugins) {
            addIfFound(candidates, StandInPluginManager.fromLoader(loader));
        }
        scheduler.sync(() -> {
            for (Plugin plugin : pluginManager.load(candidates)) {
                pluginManager.enable(plugin);
            }
        });
    }

    private static void addIfFound(List<StandInPluginManager.Candidate> candidates, StandInPluginManager.Candidate candidate) {
        if (candidate != null) {
            candidates.add(candidate);
        }
    }

    /** Kicks the players ("Server closed"), runs onDisable in reverse enable order, and stops the threads. */
    public void stop() {
        synchronized (this) {
            if (stopped || !started) {
                stopped = true;
                return;
            }
            stopped = true;
        }
        scheduler.sync(() -> {
            for (StandInPlayer player : players) {
                disconnect(player, "Server closed");
            }
            pluginManager.disableAll();
        });
        scheduler.shutdown();
        pluginManager.closeJars();
        if (Bukkit.getServer() == this) {
            Bukkit.setServer(null);
        }
    }

    /** Every output line so far. */
    public List<String> lines() {
        synchronized (lines) {
            return new ArrayList<>(lines);
        }
    }

    /** Reads console lines from standard input until "stop" or the end, in the working directory. */
    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer(new File(System.getProperty("user.dir")), System.out);
        server.start();
        BufferedReader reader = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = reader.readLine()) != null) {
            server.command(line);
            if (server.stopped) {
                break;
            }
        }
        server.stop();
        System.out.flush();
        System.exit(0);
    }

    // ----- console lines -----

    /**
     * Runs one console line and returns once the work it starts directly is done: the sync part
     * on the main thread, and for join the pre-login and for chat the chat event off it.
     */
    public void command(String line) {
        String trimmed = line.trim();
        if (trimmed.isEmpty() || trimmed.startsWith("#")) {
            return;
        }
        if (stopped) {
            System.err.println("Server stopped; ignoring: " + trimmed);
            return;
        }
        try {
            run(trimmed);
        } catch (RuntimeException ex) {
            System.err.println("Error running console line: " + trimmed);
            ex.printStackTrace();
        }
    }

    private void run(String line) {
        if (line.startsWith("/")) {
            consoleCommand(line.substring(1));
            return;
        }
        Matcher typed = PLAYER_LINE.matcher(line);
        if (typed.matches()) {
            StandInPlayer player = online(typed.group(1));
            if (player != null) {
                type(player, typed.group(2));
            }
            return;
        }
        String[] words = line.split("\\s+", 3);
        String keyword = words[0].toLowerCase(Locale.ROOT);
        switch (keyword) {
            case "join":
                if (words.length < 2) {
                    usage("join <name> [address]");
                } else {
                    join(words[1], words.length > 2 ? words[2].trim() : "127.0.0.1");
                }
                break;
            case "quit":
                requirePlayer(words, "quit <name>", player -> scheduler.sync(() -> quit(player)));
                break;
            case "op":
            case "deop":
                if (words.length < 2) {
                    usage(keyword + " <name>");
                } else {
                    op(words[1], keyword.equals("op"));
                }
                break;
            case "click":
                if (words.length < 3) {
                    usage("click <name> <slot> [LEFT|RIGHT|SHIFT_LEFT|SHIFT_RIGHT|MIDDLE|...]");
                } else {
                    click(words[1], words[2].trim());
                }
                break;
            case "look":
                requirePlayer(words, "look <name>", player -> scheduler.sync(() -> look(player)));
                break;
            case "papi":
                if (words.length < 2) {
                    usage("papi <name> <text>");
                } else {
                    papi(words[1], words.length > 2 ? words[2] : "");
                }
                break;
            case "wait":
                sleep(words);
                break;
            case "stop":
                stop();
                break;
            default:
                System.err.println("Unknown console line: " + line);
        }
    }

    private void usage(String usage) {
        System.err.println("Usage: " + usage);
    }

    private void requirePlayer(String[] words, String usage, java.util.function.Consumer<StandInPlayer> action) {
        if (words.length < 2) {
            usage(usage);
            return;
        }
        StandInPlayer player = online(words[1]);
        if (player != null) {
            action.accept(player);
        }
    }

    private StandInPlayer online(String name) {
        StandInPlayer player = (StandInPlayer) getPlayer(name);
        if (player == null) {
            System.err.println("No player online named " + name);
        }
        return player;
    }

    private void sleep(String[] words) {
        try {
            Thread.sleep(Long.parseLong(words[1].trim()));
        } catch (ArrayIndexOutOfBoundsException | NumberFormatException ex) {
            usage("wait <ms>");
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }

    /** Pre-login off the main thread; then login, the online list and join on it. */
    private void join(String name, String addressText) {
        InetAddress address;
        try {
            address = InetAddress.getByName(addressText);
        } catch (UnknownHostException ex) {
            System.err.println("Bad address: " + addressText);
            return;
        }
        UUID uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        AsyncPlayerPreLoginEvent preLogin = new AsyncPlayerPreLoginEvent(name, address, uniqueId);
        scheduler.async(() -> {
            pluginManager.callEvent(preLogin);
            return null;
        });
        if (preLogin.getLoginResult() != AsyncPlayerPreLoginEvent.Result.ALLOWED) {
            print("[kick " + name + "] ", preLogin.getKickMessage());
            return;
        }
        scheduler.sync(() -> {
            for (StandInPlayer other : players) {
                if (other.getUniqueId().equals(uniqueId) || other.getName().equalsIgnoreCase(name)) {
                    disconnect(other, "You logged in from another location");
                }
            }
            StandInPlayer player = new StandInPlayer(this, name, uniqueId, address);
            PlayerLoginEvent login = new PlayerLoginEvent(player, address);
            if (players.size() >= maxPlayers) {
                login.disallow(PlayerLoginEvent.Result.KICK_FULL, "The server is full!");
            }
            pluginManager.callEvent(login);
            if (login.getResult() != PlayerLoginEvent.Result.ALLOWED) {
                print("[kick " + name + "] ", login.getKickMessage());
                return;
            }
            player.setOnline(true);
            players.add(player);
            PlayerJoinEvent join = new PlayerJoinEvent(player, ChatColor.YELLOW + name + " joined the game");
            pluginManager.callEvent(join);
            broadcast(join.getJoinMessage());
        });
    }

    /** On the main thread: PlayerQuitEvent while still online, then the player goes. */
    private void quit(StandInPlayer player) {
        if (!player.isOnline()) {
            return;
        }
        player.abandonAllConversations();
        player.closeView();
        PlayerQuitEvent quit = new PlayerQuitEvent(player, ChatColor.YELLOW + player.getName() + " left the game");
        pluginManager.callEvent(quit);
        player.setOnline(false);
        players.remove(player);
        broadcast(quit.getQuitMessage());
    }

    /** On the main thread: prints the kick message and takes the player off the server. */
    void disconnect(StandInPlayer player, String message) {
        if (!player.isOnline()) {
            return;
        }
        print("[kick " + player.getName() + "] ", message);
        quit(player);
    }

    private void broadcast(String message) {
        if (message != null && !message.isEmpty()) {
            for (StandInPlayer player : players) {
                player.sendMessage(message);
            }
        }
    }

    /** A typed line: into the conversation, else a command when it starts with "/", else chat. */
    private void type(StandInPlayer player, String text) {
        boolean chat = scheduler.sync(() -> {
            if (!player.isOnline()) {
                return false;
            }
            if (player.isConversing()) {
                player.acceptConversationInput(text);
                return false;
            }
            if (text.startsWith("/")) {
                // No command is dispatched in this stub. Unless a listener cancels the preprocess
                // event, the player always gets the unknown-command line, whereas Bukkit runs the
                // line through its registered commands and sends that text only when none of them
                // matches.
                PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player, text);
                pluginManager.callEvent(event);
                if (!event.isCancelled()) {
                    player.sendMessage(UNKNOWN_COMMAND);
                }
                return false;
            }
            return true;
        });
        if (chat) {
            scheduler.async(() -> {
                chat(player, text);
                return null;
            });
        }
    }

    /** Off the main thread: the chat event; unless cancelled, each recipient and the console get the formatted line. */
    private void chat(StandInPlayer player, String text) {
        Set<Player> recipients = new LinkedHashSet<>(players);
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(true, player, text, recipients);
        pluginManager.callEvent(event);
        if (event.isCancelled()) {
            return;
        }
        String formatted = String.format(event.getFormat(), player.getDisplayName(), event.getMessage());
        for (Player recipient : event.getRecipients()) {
            recipient.sendMessage(formatted);
        }
        console.sendMessage(formatted);
    }

    private void consoleCommand(String commandLine) {
        scheduler.sync(() -> {
            ServerCommandEvent event = new ServerCommandEvent(console, commandLine);
            pluginManager.callEvent(event);
            // As with player commands, nothing is dispatched here: an uncancelled console line
            // always gets the unknown-command reply instead of running a registered command.
            if (!event.isCancelled()) {
                console.sendMessage(UNKNOWN_COMMAND);
            }
        });
    }

    private void op(String name, boolean value) {
        UUID uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        scheduler.sync(() -> {
            StandInPlayer player = (StandInPlayer) getPlayer(name);
            UUID id = player != null ? player.getUniqueId() : uniqueId;
            setOp(id, value);
            if (player != null) {
                player.recalculatePermissions();
            }
            console.sendMessage((value ? "Opped " : "De-opped ") + (player != null ? player.getName() : name));
        });
    }

    private void click(String name, String arguments) {
        StandInPlayer player = online(name);
        if (player == null) {
            return;
        }
        String[] parts = arguments.split("\\s+");
        int slot;
        ClickType type;
        try {
            slot = Integer.parseInt(parts[0]);
            type = parts.length > 1 ? ClickType.valueOf(parts[1].toUpperCase(Locale.ROOT)) : ClickType.LEFT;
        } catch (IllegalArgumentException ex) {
            usage("click <name> <slot> [LEFT|RIGHT|SHIFT_LEFT|SHIFT_RIGHT|MIDDLE|...]");
            return;
        }
        scheduler.sync(() -> {
            InventoryView view = player.getOpenInventory();
            pluginManager.callEvent(new InventoryClickEvent(view, slot, type));
        });
    }

    /** Prints the open inventory: a title line, then one line per filled slot. */
    private void look(StandInPlayer player) {
        String prefix = "[look " + player.getName() + "] ";
        InventoryView view = player.openView();
        if (view == null) {
            print(prefix, "(no inventory open)");
            return;
        }
        Inventory inventory = view.getTopInventory();
        print(prefix, inventory.getTitle() + " (" + inventory.getSize() + " slots)");
        ItemStack[] contents = inventory.getContents();
        for (int slot = 0; slot < contents.length; slot++) {
            ItemStack item = contents[slot];
            if (item == null) {
                continue;
            }
            StringBuilder text = new StringBuilder()
                    .append(slot).append(": ")
                    .append(item.getType()).append(':').append(item.getDurability())
                    .append(" x").append(item.getAmount());
            ItemMeta meta = item.getItemMeta();
            text.append(' ').append(meta.hasDisplayName() ? meta.getDisplayName() : "-");
            if (meta.hasLore()) {
                for (String lore : meta.getLore()) {
                    text.append(" | ").append(lore);
                }
            }
            print(prefix, text.toString().replace("\n", "\\n"));
        }
    }

    private void papi(String name, String text) {
        StandInPlayer player = online(name);
        if (player == null) {
            return;
        }
        Method setPlaceholders;
        try {
            Class<?> api = Class.forName("me.clip.placeholderapi.PlaceholderAPI", true, StandInServer.class.getClassLoader());
            setPlaceholders = api.getMethod("setPlaceholders", Player.class, String.class);
        } catch (ReflectiveOperationException | LinkageError ex) {
            System.err.println("Note: the PlaceholderAPI stand-in is not on the class path: " + ex);
            return;
        }
        String result = scheduler.sync(() -> {
            try {
                return (String) setPlaceholders.invoke(null, player, text);
            } catch (InvocationTargetException ex) {
                System.err.println("PlaceholderAPI failed on: " + text);
                ex.getCause().printStackTrace();
                return text;
            }
        });
        print("[papi " + name + "] ", result);
    }

    // ----- helpers the players and console use -----

    /** Prints one output line per line of the message, each with the prefix. */
    void print(String prefix, String message) {
        String[] parts = String.valueOf(message).split("\n", -1);
        synchronized (lines) {
            for (String part : parts) {
                String line = prefix + part;
                lines.add(line);
                out.println(line);
            }
            out.flush();
        }
    }

    /** Runs the job on the main thread: now when on it, else queued. */
    void runOnMain(Runnable job) {
        scheduler.post(job);
    }

    boolean isOp(UUID uniqueId) {
        return ops.contains(uniqueId);
    }

    void setOp(UUID uniqueId, boolean value) {
        if (value) {
            ops.add(uniqueId);
        } else {
            ops.remove(uniqueId);
        }
    }

    // ----- Server -----

    @Override
    public Player getPlayer(UUID id) {
        for (StandInPlayer player : players) {
            if (player.getUniqueId().equals(id)) {
                return player;
            }
        }
        return null;
    }

    @Override
    public Player getPlayer(String name) {
        for (StandInPlayer player : players) {
            if (player.getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        // This is a copy taken now, so later joins and quits do not show in it, unlike the live
        // read-only view a Bukkit server returns.
        return Collections.unmodifiableList(new ArrayList<>(players));
    }

    @Override
    public int getMaxPlayers() {
        return maxPlayers;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    @Override
    public boolean isPrimaryThread() {
        return scheduler.isPrimaryThread();
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        return new StandInInventory(owner, size, title);
    }

    /** The server's directory (plug-ins live in its plugins/ folder). */
    public File getDirectory() {
        return dir;
    }
}
