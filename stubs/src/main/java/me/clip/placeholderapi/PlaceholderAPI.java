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
     * Replaces each %identifier_params% with its expansion's answer. As in PlaceholderAPI, the
     * identifier is the text up to the first "_", lower-cased, and the rest is the params. Unknown
     * identifiers and null answers leave the placeholder as typed.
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
        int underscore = placeholder.indexOf('_');
        PlaceholderExpansion expansion = underscore < 0 ? null
                : EXPANSIONS.get(placeholder.substring(0, underscore).toLowerCase(Locale.ROOT));
        if (expansion == null) {
            return null;
        }
        try {
            return expansion.onPlaceholderRequest(player, placeholder.substring(underscore + 1));
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }
}
