// Stand-in for the Bukkit 1.8 API class org.bukkit.permissions.PermissionAttachment.
package org.bukkit.permissions;

import org.bukkit.plugin.Plugin;

/** The plug-in that set permissions on a Permissible; nothing here reads it. */
public class PermissionAttachment {

    public PermissionAttachment(Plugin plugin, Permissible permissible) {
    }
}
