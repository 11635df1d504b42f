// Stand-in for the Bukkit 1.8 API class org.bukkit.permissions.Permissible.
package org.bukkit.permissions;

import java.util.Set;

/** Something that holds permission nodes. */
public interface Permissible extends ServerOperator {

    boolean isPermissionSet(String name);

    boolean isPermissionSet(Permission perm);

    boolean hasPermission(String name);

    boolean hasPermission(Permission perm);

    void recalculatePermissions();

    Set<PermissionAttachmentInfo> getEffectivePermissions();
}
