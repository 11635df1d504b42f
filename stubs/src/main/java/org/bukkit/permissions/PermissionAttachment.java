// Stand-in for the Bukkit 1.8 API class org.bukkit.permissions.PermissionAttachment.
package org.bukkit.permissions;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.plugin.Plugin;

/** Nodes a plug-in sets on a Permissible; a change recalculates the Permissible. */
public class PermissionAttachment {

    private final Plugin plugin;
    private final Permissible permissible;
    private final Map<String, Boolean> permissions = new LinkedHashMap<>();

    public PermissionAttachment(Plugin plugin, Permissible permissible) {
        this.plugin = plugin;
        this.permissible = permissible;
    }

    public Plugin getPlugin() {
        return plugin;
    }

    public Permissible getPermissible() {
        return permissible;
    }

    /** A copy of the nodes set here, lowercased, with their values. */
    public synchronized Map<String, Boolean> getPermissions() {
        return new LinkedHashMap<>(permissions);
    }

    public void setPermission(String name, boolean value) {
        synchronized (this) {
            permissions.put(name.toLowerCase(), value);
        }
        permissible.recalculatePermissions();
    }

    public void unsetPermission(String name) {
        synchronized (this) {
            permissions.remove(name.toLowerCase());
        }
        permissible.recalculatePermissions();
    }

    public boolean remove() {
        permissible.removeAttachment(this);
        return true;
    }
}
