// Stand-in for the Bukkit 1.8 API class org.bukkit.permissions.ServerOperator.
package org.bukkit.permissions;

/** Something with an operator flag. */
public interface ServerOperator {

    boolean isOp();

    void setOp(boolean value);
}
