// Stand-in for a Bukkit 1.8 server's plug-in manager and Java plug-in loader: plug-ins by name, and the event bus.
package standin.server;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.EventExecutor;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredListener;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Loads plug-ins (built in by class name, from jars, or from a class loader holding a
 * plugin.yml), orders them by depend/softdepend, enables them in that order and disables them in
 * reverse. registerEvents puts each @EventHandler method (private ones too) into the handler list
 * of its event class (the static getHandlerList() of the class or its nearest superclass);
 * callEvent runs the list in priority order on the calling thread.
 */
final class StandInPluginManager implements PluginManager {

    /** A plug-in found but not yet constructed. */
    static final class Candidate {
        final PluginDescriptionFile description;
        final ClassLoader loader;
        final String origin;

        Candidate(PluginDescriptionFile description, ClassLoader loader, String origin) {
            this.description = description;
            this.loader = loader;
            this.origin = origin;
        }
    }

    private final StandInServer server;
    private final File pluginsFolder;
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final List<Plugin> enableOrder = new ArrayList<>();
    private final Set<HandlerList> handlerLists = new HashSet<>();
    private final List<URLClassLoader> jarLoaders = new ArrayList<>();

    StandInPluginManager(StandInServer server, File pluginsFolder) {
        this.server = server;
        this.pluginsFolder = pluginsFolder;
    }

    // ----- finding -----

    /** A built-in plug-in by class name, or null (with a note) when its class is not on the classpath. */
    static Candidate builtIn(String className, String name, ClassLoader loader) {
        try {
            Class.forName(className, false, loader);
        } catch (ClassNotFoundException | LinkageError ex) {
            System.err.println("Note: built-in plug-in " + name + " skipped: class " + className + " not found");
            return null;
        }
        return new Candidate(new PluginDescriptionFile(name, "1.0", className), loader, "built-in");
    }

    /** Each plugins/*.jar, with its own class loader whose parent is the server's. */
    List<Candidate> jars(ClassLoader parent) {
        List<Candidate> found = new ArrayList<>();
        File[] files = pluginsFolder.listFiles((folder, name) -> name.endsWith(".jar"));
        if (files == null) {
            return found;
        }
        java.util.Arrays.sort(files);
        for (File file : files) {
            try {
                URLClassLoader loader = new URLClassLoader(new URL[]{file.toURI().toURL()}, parent);
                jarLoaders.add(loader);
                URL yml = loader.findResource("plugin.yml");
                if (yml == null) {
                    System.err.println("Could not load " + file + ": no plugin.yml");
                    continue;
                }
                found.add(new Candidate(read(yml), loader, file.getPath()));
            } catch (IOException | RuntimeException ex) {
                System.err.println("Could not load " + file + ": " + ex);
            }
        }
        return found;
    }

    /** The plug-in whose plugin.yml the class loader holds, or null. */
    static Candidate fromLoader(ClassLoader loader) {
        URL yml = loader.getResource("plugin.yml");
        if (yml == null) {
            System.err.println("Could not load a plug-in from " + loader + ": no plugin.yml");
            return null;
        }
        try {
            return new Candidate(read(yml), loader, "class path");
        } catch (IOException | RuntimeException ex) {
            System.err.println("Could not read " + yml + ": " + ex);
            return null;
        }
    }

    private static PluginDescriptionFile read(URL yml) throws IOException {
        try (InputStream in = yml.openStream()) {
            return new PluginDescriptionFile(in);
        }
    }

    // ----- loading and enabling -----

    /**
     * Orders the candidates so each comes after its depend and softdepend plug-ins, drops
     * duplicates, ones with a missing depend, and cycles (each with a note), and constructs them.
     */
    List<Plugin> load(List<Candidate> candidates) {
        Map<String, Candidate> byName = new LinkedHashMap<>();
        for (Candidate candidate : candidates) {
            String name = candidate.description.getName();
            if (byName.containsKey(name) || plugins.containsKey(name)) {
                System.err.println("Note: plug-in " + name + " from " + candidate.origin + " skipped: already loaded");
                continue;
            }
            byName.put(name, candidate);
        }
        List<Candidate> ordered = new ArrayList<>();
        Set<String> done = new HashSet<>();
        Set<String> failed = new HashSet<>();
        for (String name : byName.keySet()) {
            visit(name, byName, ordered, done, failed, new HashSet<>());
        }
        List<Plugin> loaded = new ArrayList<>();
        for (Candidate candidate : ordered) {
            Plugin plugin = construct(candidate);
            if (plugin != null) {
                synchronized (plugins) {
                    plugins.put(plugin.getName(), plugin);
                }
                loaded.add(plugin);
            }
        }
        return loaded;
    }

    /**
     * Ignores loadbefore, which Bukkit's SimplePluginManager also uses for ordering, so only
     * depend and softdepend decide the order here.
     */
    private boolean visit(String name, Map<String, Candidate> byName, List<Candidate> ordered,
                          Set<String> done, Set<String> failed, Set<String> visiting) {
        if (done.contains(name) || plugins.containsKey(name)) {
            return true;
        }
        if (failed.contains(name)) {
            return false;
        }
        Candidate candidate = byName.get(name);
        if (candidate == null) {
            return false;
        }
        if (!visiting.add(name)) {
            System.err.println("Could not load " + name + ": circular dependency");
            failed.add(name);
            return false;
        }
        for (String depend : candidate.description.getDepend()) {
            if (!visit(depend, byName, ordered, done, failed, visiting)) {
                System.err.println("Could not load " + name + ": unknown or failed dependency " + depend);
                failed.add(name);
                return false;
            }
        }
        for (String soft : candidate.description.getSoftDepend()) {
            if (byName.containsKey(soft)) {
                visit(soft, byName, ordered, done, failed, visiting);
            }
        }
        visiting.remove(name);
        done.add(name);
        ordered.add(candidate);
        return true;
    }

    private Plugin construct(Candidate candidate) {
        PluginDescriptionFile description = candidate.description;
        try {
            Class<?> main = Class.forName(description.getMain(), true, candidate.loader);
            if (!JavaPlugin.class.isAssignableFrom(main)) {
                System.err.println("Could not load " + description.getName() + ": " + main.getName() + " does not extend JavaPlugin");
                return null;
            }
            JavaPlugin plugin = (JavaPlugin) main.getDeclaredConstructor().newInstance();
            Method init = JavaPlugin.class.getDeclaredMethod("init", org.bukkit.Server.class,
                    PluginDescriptionFile.class, File.class, ClassLoader.class);
            init.setAccessible(true);
            init.invoke(plugin, server, description, new File(pluginsFolder, description.getName()), candidate.loader);
            return plugin;
        } catch (InvocationTargetException ex) {
            System.err.println("Could not load " + description.getName() + " from " + candidate.origin + ":");
            ex.getCause().printStackTrace();
        } catch (ReflectiveOperationException | LinkageError | RuntimeException ex) {
            System.err.println("Could not load " + description.getName() + " from " + candidate.origin + ":");
            ex.printStackTrace();
        }
        return null;
    }

    /** Runs onEnable (on the calling thread: the server calls it on the main thread). */
    void enable(Plugin plugin) {
        // Bukkit's SimplePluginManager neither checks depends at enable time nor disables a
        // plug-in whose onEnable throws, and its JavaPluginLoader fires PluginEnableEvent, which
        // this stub never does.
        for (String depend : plugin.getDescription().getDepend()) {
            Plugin needed = getPlugin(depend);
            if (needed == null || !needed.isEnabled()) {
                System.err.println("Not enabling " + plugin.getName() + ": dependency " + depend + " is not enabled");
                return;
            }
        }
        try {
            setEnabled(plugin, true);
            synchronized (enableOrder) {
                enableOrder.add(plugin);
            }
        } catch (Throwable ex) {
            System.err.println("Error occurred while enabling " + plugin.getDescription().getFullName() + ":");
            ex.printStackTrace();
            disable(plugin);
        }
    }

    /** Every enabled plug-in, in reverse enable order: onDisable, then its tasks and listeners go. */
    void disableAll() {
        List<Plugin> reversed;
        synchronized (enableOrder) {
            reversed = new ArrayList<>(enableOrder);
            enableOrder.clear();
        }
        java.util.Collections.reverse(reversed);
        for (Plugin plugin : reversed) {
            disable(plugin);
        }
    }

    /** Closes the jars' class loaders (after the plug-ins are disabled and the threads stopped). */
    void closeJars() {
        for (URLClassLoader loader : jarLoaders) {
            try {
                loader.close();
            } catch (IOException ex) {
                System.err.println("Could not close " + loader + ": " + ex);
            }
        }
        jarLoaders.clear();
    }

    /**
     * Bukkit's disablePlugin skips plug-ins already disabled, fires PluginDisableEvent and also
     * unregisters services and plug-in channels; here none of that happens, and only handler lists
     * this manager has registered into are cleared.
     */
    private void disable(Plugin plugin) {
        try {
            setEnabled(plugin, false);
        } catch (Throwable ex) {
            System.err.println("Error occurred while disabling " + plugin.getDescription().getFullName() + ":");
            ex.printStackTrace();
        }
        server.getScheduler().cancelTasks(plugin);
        synchronized (handlerLists) {
            for (HandlerList list : handlerLists) {
                list.unregister(plugin);
            }
        }
    }

    private static void setEnabled(Plugin plugin, boolean enabled) throws Throwable {
        Method method = JavaPlugin.class.getDeclaredMethod("setEnabled", boolean.class);
        method.setAccessible(true);
        try {
            method.invoke(plugin, enabled);
        } catch (InvocationTargetException ex) {
            throw ex.getCause();
        }
    }

    // ----- PluginManager -----

    @Override
    public Plugin getPlugin(String name) {
        // Falls back to a case-insensitive match; Bukkit's SimplePluginManager matches the exact
        // name, with spaces read as underscores.
        synchronized (plugins) {
            Plugin plugin = plugins.get(name);
            if (plugin == null) {
                for (Plugin each : plugins.values()) {
                    if (each.getName().equalsIgnoreCase(name)) {
                        return each;
                    }
                }
            }
            return plugin;
        }
    }

    @Override
    public Plugin[] getPlugins() {
        synchronized (plugins) {
            return plugins.values().toArray(new Plugin[0]);
        }
    }

    @Override
    public boolean isPluginEnabled(String name) {
        Plugin plugin = getPlugin(name);
        return plugin != null && plugin.isEnabled();
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Throws IllegalStateException where Bukkit throws IllegalPluginAccessException.
        if (plugin == null || !plugin.isEnabled()) {
            throw new IllegalStateException("Plugin attempted to register " + listener + " while not enabled");
        }
        Set<String> seen = new HashSet<>();
        // Private handlers of superclasses register too; Bukkit's JavaPluginLoader reads only the
        // listener class's public methods, inherited ones included, and the class's own declared
        // methods.
        for (Class<?> type = listener.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                EventHandler annotation = method.getAnnotation(EventHandler.class);
                if (annotation == null || method.isBridge() || method.isSynthetic()) {
                    continue;
                }
                String signature = method.getName() + java.util.Arrays.toString(method.getParameterTypes());
                // An overriding method is already registered; invoking the overridden one would call it twice.
                if (!Modifier.isPrivate(method.getModifiers()) && !seen.add(signature)) {
                    continue;
                }
                Class<?>[] parameters = method.getParameterTypes();
                if (parameters.length != 1 || !Event.class.isAssignableFrom(parameters[0])) {
                    System.err.println(plugin.getName() + " attempted to register an invalid EventHandler method signature \""
                            + method.toGenericString() + "\" in " + listener.getClass());
                    continue;
                }
                Class<? extends Event> eventClass = parameters[0].asSubclass(Event.class);
                HandlerList list = handlerListOf(eventClass);
                method.setAccessible(true);
                // A handler's exception comes out unwrapped; Bukkit's executor wraps it in
                // EventException.
                EventExecutor executor = (target, event) -> {
                    if (!eventClass.isInstance(event)) {
                        return;
                    }
                    try {
                        method.invoke(target, event);
                    } catch (InvocationTargetException ex) {
                        Throwable cause = ex.getCause();
                        if (cause instanceof Exception) {
                            throw (Exception) cause;
                        }
                        throw new IllegalStateException(cause);
                    }
                };
                list.register(new RegisteredListener(listener, executor, annotation.priority(), plugin, annotation.ignoreCancelled()));
                synchronized (handlerLists) {
                    handlerLists.add(list);
                }
            }
        }
    }

    private static HandlerList handlerListOf(Class<? extends Event> eventClass) {
        for (Class<?> type = eventClass; type != null && Event.class.isAssignableFrom(type); type = type.getSuperclass()) {
            try {
                Method method = type.getDeclaredMethod("getHandlerList");
                if (Modifier.isStatic(method.getModifiers())) {
                    method.setAccessible(true);
                    return (HandlerList) method.invoke(null);
                }
            } catch (NoSuchMethodException ignored) {
                // look in the superclass
            } catch (ReflectiveOperationException ex) {
                throw new IllegalStateException("Cannot read the handler list of " + type.getName(), ex);
            }
        }
        throw new IllegalArgumentException("Unable to find the handler list for event " + eventClass.getName()
                + ": it needs a static getHandlerList method");
    }

    @Override
    public void callEvent(Event event) {
        // Bukkit also fires synchronous events while holding a lock on the manager; here they run
        // without one.
        if (event.isAsynchronous() && server.isPrimaryThread()) {
            throw new IllegalStateException(event.getEventName() + " may only be triggered asynchronously.");
        }
        for (RegisteredListener registered : event.getHandlers().getRegisteredListeners()) {
            if (!registered.getPlugin().isEnabled()) {
                continue;
            }
            try {
                registered.callEvent(event);
            } catch (Throwable ex) {
                System.err.println("Could not pass event " + event.getEventName() + " to " + registered.getPlugin().getDescription().getFullName());
                ex.printStackTrace();
            }
        }
    }
}
