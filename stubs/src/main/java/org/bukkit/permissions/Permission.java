// Stand-in for the Bukkit 1.8 API class org.bukkit.permissions.Permission.
package org.bukkit.permissions;

/** A named permission node. */
public class Permission {

    private final String name;

    public Permission(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
