// Stand-in for the Bukkit 1.8 API class org.bukkit.permissions.PermissibleBase.
package org.bukkit.permissions;

import java.util.HashSet;
import java.util.Set;

/**
 * The permission holder behind a player or the console. With no attachment set, as here, it
 * answers every node with the operator flag of its ServerOperator.
 */
public class PermissibleBase implements Permissible {

    private final ServerOperator opable;

    public PermissibleBase(ServerOperator opable) {
        this.opable = opable;
    }

    @Override
    public boolean isOp() {
        return opable != null && opable.isOp();
    }

    @Override
    public void setOp(boolean value) {
        if (opable == null) {
            throw new UnsupportedOperationException("Cannot change the op value: no ServerOperator is set");
        }
        opable.setOp(value);
    }

    @Override
    public boolean isPermissionSet(String name) {
        return false;
    }

    @Override
    public boolean isPermissionSet(Permission perm) {
        return isPermissionSet(perm.getName());
    }

    @Override
    public boolean hasPermission(String name) {
        return isOp();
    }

    @Override
    public boolean hasPermission(Permission perm) {
        return hasPermission(perm.getName());
    }

    @Override
    public void recalculatePermissions() {
    }

    public void clearPermissions() {
    }

    @Override
    public Set<PermissionAttachmentInfo> getEffectivePermissions() {
        return new HashSet<>();
    }
}
