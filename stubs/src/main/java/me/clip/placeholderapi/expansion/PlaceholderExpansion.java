// Stand-in for PlaceholderAPI's PlaceholderExpansion: answers the %identifier_params% placeholders of one identifier.
package me.clip.placeholderapi.expansion;

import me.clip.placeholderapi.PlaceholderAPI;
import org.bukkit.entity.Player;

public abstract class PlaceholderExpansion {

    public boolean persist() {
        return false;
    }

    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    /** The text for the params after "identifier_", or null when they are not recognised. */
    public abstract String onPlaceholderRequest(Player player, String params);

    /** Adds this expansion to the registry, replacing one with the same identifier. */
    public boolean register() {
        PlaceholderAPI.registerExpansion(this);
        return true;
    }
}
