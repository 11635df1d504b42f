// Stand-in for Proton's command handler: registers @Command methods and runs typed command lines.
package cc.fenlador.proton.command;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cc.fenlador.proton.Proton;
import cc.fenlador.proton.command.flag.Flag;
import cc.fenlador.proton.command.param.Parameter;
import cc.fenlador.proton.command.param.ParameterType;
import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public final class CommandHandler {

    private static final Pattern DURATION_PART = Pattern.compile("(\\d+)([smhdwMy])");
    private static final Pattern DURATION = Pattern.compile("(\\d+[smhdwMy])+");

    /** Registered commands by lowercased name; a sub-command's words are joined by single spaces. */
    private final Map<String, CommandData> commands = new ConcurrentHashMap<>();
    private final Map<Class<?>, ParameterType<?>> parameterTypes = new ConcurrentHashMap<>();
    private volatile int longestName = 1;

    /** Registers every static method of the class annotated with @Command. */
    public void registerClass(Class<?> type) {
        for (Method method : type.getDeclaredMethods()) {
            Command command = method.getAnnotation(Command.class);
            if (command == null) {
                continue;
            }
            if (!Modifier.isStatic(method.getModifiers()) || method.getParameterCount() == 0
                    || !CommandSender.class.isAssignableFrom(method.getParameterTypes()[0])) {
                Bukkit.getConsoleSender().sendMessage("[Proton] Skipping " + type.getName() + "." + method.getName()
                        + ": a command must be static and take the sender first.");
                continue;
            }
            method.setAccessible(true);
            CommandData data = new CommandData(command, method);
            for (String name : command.names()) {
                String key = normalize(name);
                commands.put(key, data);
                longestName = Math.max(longestName, key.split(" ").length);
            }
        }
    }

    public <T> void registerParameterType(Class<T> type, ParameterType<T> provider) {
        parameterTypes.put(type, provider);
    }

    /**
     * Runs the line (without "/") if it names a registered command. Returns false when no command
     * matches, so the caller can leave the line alone.
     */
    boolean dispatch(CommandSender sender, String line) {
        String[] tokens = line.trim().split(" +");
        if (tokens.length == 0 || tokens[0].isEmpty()) {
            return false;
        }
        // The longest matching name wins, so "ignore list" is found before "ignore".
        for (int words = Math.min(longestName, tokens.length); words >= 1; words--) {
            String label = normalize(String.join(" ", Arrays.copyOfRange(tokens, 0, words)));
            CommandData data = commands.get(label);
            if (data != null) {
                List<String> args = new ArrayList<>(Arrays.asList(tokens).subList(words, tokens.length));
                execute(sender, label, data, args);
                return true;
            }
        }
        return false;
    }

    private void execute(CommandSender sender, String label, CommandData data, List<String> args) {
        String permission = data.command.permission();
        if (!permission.isEmpty() && !sender.hasPermission(permission)) {
            sender.sendMessage("§cNo permission.");
            return;
        }
        if (!data.method.getParameterTypes()[0].isInstance(sender)) {
            sender.sendMessage("§cOnly players can run this command.");
            return;
        }

        Runnable task = () -> {
            Object[] values = parse(sender, label, data, args);
            if (values == null) {
                return;
            }
            try {
                data.method.invoke(null, values);
            } catch (InvocationTargetException e) {
                sender.sendMessage("§cAn error occurred while running this command.");
                e.getCause().printStackTrace();
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        };

        if (data.command.async()) {
            Bukkit.getScheduler().runTaskAsynchronously(Proton.getInstance(), task);
        } else if (Bukkit.isPrimaryThread()) {
            task.run();
        } else {
            Bukkit.getScheduler().runTask(Proton.getInstance(), task);
        }
    }

    /** The method's arguments, or null when the line is refused (the sender has been told why). */
    private Object[] parse(CommandSender sender, String label, CommandData data, List<String> args) {
        Method method = data.method;
        Class<?>[] types = method.getParameterTypes();
        java.lang.annotation.Annotation[][] annotations = method.getParameterAnnotations();
        Object[] values = new Object[types.length];
        values[0] = sender;

        // Flags first: a flag token counts wherever it is typed and is taken out of the arguments.
        for (int i = 1; i < types.length; i++) {
            Flag flag = find(annotations[i], Flag.class);
            if (flag != null) {
                values[i] = args.removeIf(arg -> arg.equalsIgnoreCase("-" + flag.value())) || flag.defaultValue();
            }
        }

        int index = 0;
        for (int i = 1; i < types.length; i++) {
            if (find(annotations[i], Flag.class) != null) {
                continue;
            }
            Parameter parameter = find(annotations[i], Parameter.class);
            boolean wildcard = parameter != null && parameter.wildcard();
            String defaultValue = parameter == null ? "" : parameter.defaultValue();
            boolean optional = !defaultValue.isEmpty();
            Class<?> type = types[i];

            if (index >= args.size()) {
                if (!optional) {
                    sendUsage(sender, label, data);
                    return null;
                }
                values[i] = transform(sender, type, defaultValue);
                if (values[i] == null) {
                    sendUsage(sender, label, data);
                    return null;
                }
                continue;
            }

            String source = wildcard ? String.join(" ", args.subList(index, args.size())) : args.get(index);
            boolean laterParameters = hasLaterParameters(annotations, i);
            boolean strictDuration = isLong(type) && Character.isDigit(source.charAt(0));
            if (optional && laterParameters && !strictDuration) {
                // An optional argument that does not parse is left for the next parameter.
                Object value = transform(silenced(sender), type, source);
                if (value == null) {
                    values[i] = transform(sender, type, defaultValue);
                    if (values[i] == null) {
                        sendUsage(sender, label, data);
                        return null;
                    }
                    continue;
                }
                values[i] = value;
            } else {
                values[i] = transform(sender, type, source);
                if (values[i] == null) {
                    sendUsage(sender, label, data);
                    return null;
                }
            }
            index = wildcard ? args.size() : index + 1;
        }
        return values;
    }

    private static boolean hasLaterParameters(java.lang.annotation.Annotation[][] annotations, int from) {
        for (int i = from + 1; i < annotations.length; i++) {
            if (find(annotations[i], Flag.class) == null) {
                return true;
            }
        }
        return false;
    }

    /** The typed value, or null when refused; a refusal has been reported to the sender. */
    private Object transform(CommandSender sender, Class<?> type, String source) {
        if (type == String.class) {
            return source;
        }
        if (type == Player.class) {
            Player player = Bukkit.getPlayer(source);
            if (player == null) {
                sender.sendMessage("§cNo player with the name " + source + " is online.");
            }
            return player;
        }
        if (type == Boolean.class || type == boolean.class) {
            switch (source.toLowerCase(Locale.ROOT)) {
                case "true": case "yes": case "on":
                    return Boolean.TRUE;
                case "false": case "no": case "off":
                    return Boolean.FALSE;
                default:
                    sender.sendMessage("§c" + source + " is not true or false.");
                    return null;
            }
        }
        if (type == Integer.class || type == int.class) {
            try {
                return Integer.parseInt(source);
            } catch (NumberFormatException e) {
                sender.sendMessage("§c" + source + " is not a number.");
                return null;
            }
        }
        if (isLong(type)) {
            long duration = parseDuration(source);
            if (duration < 0) {
                sender.sendMessage("§c" + source + " is not a valid duration. Use perm, or e.g. 30s, 10m, 2h, 7d, 1w, 1M, 1y or 1d12h.");
                return null;
            }
            return duration;
        }
        ParameterType<?> provider = parameterTypes.get(type);
        if (provider == null) {
            sender.sendMessage("§cThis command cannot be run: no parameter type for " + type.getSimpleName() + ".");
            return null;
        }
        return provider.transform(sender, source);
    }

    private static boolean isLong(Class<?> type) {
        return type == Long.class || type == long.class;
    }

    /** Milliseconds for "perm"/"permanent" (0) or a sum such as 1d12h; -1 when it is neither. */
    static long parseDuration(String source) {
        if (source.equalsIgnoreCase("perm") || source.equalsIgnoreCase("permanent")) {
            return 0L;
        }
        if (!DURATION.matcher(source).matches()) {
            return -1L;
        }
        long total = 0L;
        Matcher matcher = DURATION_PART.matcher(source);
        try {
            while (matcher.find()) {
                long unit;
                switch (matcher.group(2)) {
                    case "s": unit = 1000L; break;
                    case "m": unit = 60_000L; break;
                    case "h": unit = 3_600_000L; break;
                    case "d": unit = 86_400_000L; break;
                    case "w": unit = 7 * 86_400_000L; break;
                    case "M": unit = 30 * 86_400_000L; break;
                    default: unit = 365 * 86_400_000L; break;
                }
                total = Math.addExact(total, Math.multiplyExact(Long.parseLong(matcher.group(1)), unit));
            }
        } catch (ArithmeticException | NumberFormatException e) {
            return -1L;
        }
        // A sum of zero would read as permanent, so it is refused.
        return total == 0L ? -1L : total;
    }

    private static void sendUsage(CommandSender sender, String label, CommandData data) {
        StringBuilder usage = new StringBuilder("§cUsage: /").append(label);
        Method method = data.method;
        java.lang.annotation.Annotation[][] annotations = method.getParameterAnnotations();
        for (int i = 1; i < annotations.length; i++) {
            Flag flag = find(annotations[i], Flag.class);
            if (flag != null) {
                usage.append(" [-").append(flag.value()).append(']');
                continue;
            }
            Parameter parameter = find(annotations[i], Parameter.class);
            String name = parameter == null ? method.getParameterTypes()[i].getSimpleName().toLowerCase(Locale.ROOT) : parameter.name();
            if (parameter != null && parameter.wildcard()) {
                name += "...";
            }
            boolean optional = parameter != null && !parameter.defaultValue().isEmpty();
            usage.append(optional ? " [" : " <").append(name).append(optional ? ']' : '>');
        }
        sender.sendMessage(usage.toString());
    }

    private static <A extends java.lang.annotation.Annotation> A find(java.lang.annotation.Annotation[] annotations, Class<A> type) {
        for (java.lang.annotation.Annotation annotation : annotations) {
            if (type.isInstance(annotation)) {
                return type.cast(annotation);
            }
        }
        return null;
    }

    private static String normalize(String name) {
        return name.trim().replaceAll(" +", " ").toLowerCase(Locale.ROOT);
    }

    /** The same sender with its messages dropped, for trying an optional argument quietly. */
    private static CommandSender silenced(CommandSender sender) {
        Set<Class<?>> interfaces = new LinkedHashSet<>();
        for (Class<?> type = sender.getClass(); type != null; type = type.getSuperclass()) {
            collectInterfaces(type, interfaces);
        }
        InvocationHandler handler = (proxy, method, arguments) -> {
            String name = method.getName();
            if ((name.equals("sendMessage") || name.equals("sendRawMessage")) && method.getReturnType() == void.class) {
                return null;
            }
            if (name.equals("equals") && arguments != null && arguments.length == 1) {
                return proxy == arguments[0] || sender.equals(arguments[0]);
            }
            try {
                return method.invoke(sender, arguments);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        };
        return (CommandSender) Proxy.newProxyInstance(sender.getClass().getClassLoader(),
                interfaces.toArray(new Class<?>[0]), handler);
    }

    private static void collectInterfaces(Class<?> type, Set<Class<?>> into) {
        for (Class<?> implemented : type.getInterfaces()) {
            if (Modifier.isPublic(implemented.getModifiers()) && into.add(implemented)) {
                collectInterfaces(implemented, into);
            }
        }
    }

    private static final class CommandData {
        final Command command;
        final Method method;

        CommandData(Command command, Method method) {
            this.command = command;
            this.method = method;
        }
    }
}
