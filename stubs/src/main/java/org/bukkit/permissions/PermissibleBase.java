// Stand-in for the Bukkit 1.8 API class org.bukkit.permissions.PermissibleBase.
package org.bukkit.permissions;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.plugin.Plugin;

/**
 * The permission holder behind a player or the console: nodes set through attachments, and for
 * any node not set, the operator flag of its ServerOperator.
 */
public class PermissibleBase implements Permissible {

    private final ServerOperator opable;
    private final List<PermissionAttachment> attachments = new ArrayList<>();
    private volatile Map<String, PermissionAttachmentInfo> effective = new LinkedHashMap<>();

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
        return effective.containsKey(name.toLowerCase());
    }

    @Override
    public boolean isPermissionSet(Permission perm) {
        return isPermissionSet(perm.getName());
    }

    /** The node's value when an attachment sets it, else the operator flag. */
    @Override
    public boolean hasPermission(String name) {
        PermissionAttachmentInfo info = effective.get(name.toLowerCase());
        return info != null ? info.getValue() : isOp();
    }

    @Override
    public boolean hasPermission(Permission perm) {
        return hasPermission(perm.getName());
    }

    @Override
    public PermissionAttachment addAttachment(Plugin plugin) {
        PermissionAttachment attachment = new PermissionAttachment(plugin, this);
        synchronized (attachments) {
            attachments.add(attachment);
        }
        recalculatePermissions();
        return attachment;
    }

    @Override
    public void removeAttachment(PermissionAttachment attachment) {
        boolean removed;
        synchronized (attachments) {
            removed = attachments.remove(attachment);
        }
        if (removed) {
            recalculatePermissions();
        }
    }

    /** Rebuilds the effective nodes from the attachments, later attachments winning. */
    @Override
    public void recalculatePermissions() {
        Map<String, PermissionAttachmentInfo> rebuilt = new LinkedHashMap<>();
        List<PermissionAttachment> current;
        synchronized (attachments) {
            current = new ArrayList<>(attachments);
        }
        for (PermissionAttachment attachment : current) {
            for (Map.Entry<String, Boolean> entry : attachment.getPermissions().entrySet()) {
                rebuilt.put(entry.getKey(), new PermissionAttachmentInfo(this, entry.getKey(), attachment, entry.getValue()));
            }
        }
        effective = rebuilt;
    }

    /** Drops every attachment and node. */
    public void clearPermissions() {
        synchronized (attachments) {
            attachments.clear();
        }
        effective = new LinkedHashMap<>();
    }

    @Override
    public Set<PermissionAttachmentInfo> getEffectivePermissions() {
        return new HashSet<>(effective.values());
    }
}
