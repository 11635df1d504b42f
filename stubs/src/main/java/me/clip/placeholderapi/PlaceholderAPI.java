// Stand-in for PlaceholderAPI's static API: the expansion registry and placeholder resolution.
package me.clip.placeholderapi;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import org.bukkit.entity.Player;

public final class PlaceholderAPI {

    /** Registered expansions by lowercased identifier. */
    private static final Map<String, PlaceholderExpansion> EXPANSIONS = new ConcurrentHashMap<>();

    private PlaceholderAPI() {
    }

    public static void registerExpansion(PlaceholderExpansion expansion) {
        EXPANSIONS.put(expansion.getIdentifier().toLowerCase(Locale.ROOT), expansion);
    }

    /**
     * Replaces each %identifier_params% with its expansion's answer. Identifiers may hold "_", so the
     * longest registered identifier that prefixes the placeholder is used. Unknown placeholders and
     * null answers are left as they are.
     */
    public static String setPlaceholders(Player player, String text) {
        if (text == null || text.indexOf('%') < 0) {
            return text;
        }
        StringBuilder out = new StringBuilder();
        int i = 0;
        while (i < text.length()) {
            int start = text.indexOf('%', i);
            int end = start < 0 ? -1 : text.indexOf('%', start + 1);
            if (end < 0) {
                out.append(text, i, text.length());
                break;
            }
            out.append(text, i, start);
            String answer = resolve(player, text.substring(start + 1, end));
            if (answer != null) {
                out.append(answer);
                i = end + 1;
            } else {
                // The closing '%' may open the next placeholder.
                out.append('%');
                i = start + 1;
            }
        }
        return out.toString();
    }

    private static String resolve(Player player, String placeholder) {
        String lower = placeholder.toLowerCase(Locale.ROOT);
        PlaceholderExpansion best = null;
        int bestLength = -1;
        for (Map.Entry<String, PlaceholderExpansion> entry : EXPANSIONS.entrySet()) {
            String id = entry.getKey();
            if (id.length() > bestLength && (lower.equals(id) || lower.startsWith(id + "_"))) {
                best = entry.getValue();
                bestLength = id.length();
            }
        }
        if (best == null) {
            return null;
        }
        String params = placeholder.length() > bestLength ? placeholder.substring(bestLength + 1) : "";
        try {
            return best.onPlaceholderRequest(player, params);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }
}
