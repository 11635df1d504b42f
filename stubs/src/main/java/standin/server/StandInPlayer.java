// Stand-in for a Bukkit 1.8 server's player implementation (the online player a client is connected as).
package standin.server;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.conversations.Conversation;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.permissions.Permission;

/**
 * An online player. Messages are printed as "[to name] message" (one line per line of text);
 * while a modal conversation is active, sendMessage is held back and only sendRawMessage gets
 * through. Permission checks go through StandInPermissible's {@code perm}
 * field. Every method may be called from any thread: the ones that change what the player
 * sees (inventories, kicks, conversations) are carried out on the main thread.
 */
public class StandInPlayer extends StandInPermissible implements Player, InventoryHolder {

    private final StandInServer server;
    private final String name;
    private final UUID uniqueId;
    private final InetSocketAddress address;
    private final ConversationTracker conversations = new ConversationTracker();
    private final Inventory crafting;
    private volatile String displayName;
    private volatile InventoryView openView;
    private volatile boolean online;

    StandInPlayer(StandInServer server, String name, UUID uniqueId, InetAddress address) {
        this.server = server;
        this.name = name;
        this.uniqueId = uniqueId;
        this.address = new InetSocketAddress(address, 0);
        this.displayName = name;
        this.crafting = new StandInInventory(this, 5, "container.crafting");
    }

    void setOnline(boolean online) {
        this.online = online;
    }

    // ----- identity -----

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public void setDisplayName(String name) {
        this.displayName = name == null ? this.name : name;
    }

    @Override
    public InetSocketAddress getAddress() {
        return address;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public Location getLocation() {
        return new Location(0.5, 64, 0.5);
    }

    @Override
    public boolean canSee(Player player) {
        return true;
    }

    // ----- messages -----

    @Override
    public void sendMessage(String message) {
        if (!conversations.isConversingModally()) {
            sendRawMessage(message);
        }
    }

    @Override
    public void sendRawMessage(String message) {
        if (online) {
            server.print("[to " + name + "] ", message);
        }
    }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        if (online) {
            server.print("[sound " + name + "] ", String.valueOf(sound));
        }
    }

    @Override
    public void kickPlayer(String message) {
        server.runOnMain(() -> server.disconnect(this, message));
    }

    // ----- operator and permissions -----

    @Override
    public boolean isOp() {
        return server.isOp(uniqueId);
    }

    @Override
    public void setOp(boolean value) {
        server.setOp(uniqueId, value);
        perm.recalculatePermissions();
    }

    // ----- inventories -----

    @Override
    public Inventory getInventory() {
        return crafting;
    }

    @Override
    public InventoryView getOpenInventory() {
        InventoryView view = openView;
        return view != null ? view : new StandInInventoryView(crafting, this);
    }

    /** The view of an inventory opened with openInventory, or null when none is open. */
    InventoryView openView() {
        return openView;
    }

    @Override
    public InventoryView openInventory(Inventory inventory) {
        InventoryView view = new StandInInventoryView(inventory, this);
        server.runOnMain(() -> {
            if (!online) {
                return;
            }
            closeView();
            openView = view;
            server.print("[menu " + name + "] ", inventory.getTitle());
        });
        return view;
    }

    @Override
    public void closeInventory() {
        server.runOnMain(this::closeView);
    }

    /** On the main thread: fires InventoryCloseEvent for the open view, then forgets it. */
    void closeView() {
        InventoryView view = openView;
        if (view != null) {
            server.getPluginManager().callEvent(new InventoryCloseEvent(view));
            if (openView == view) {
                openView = null;
            }
        }
    }

    // ----- conversations -----

    @Override
    public boolean isConversing() {
        return conversations.isConversing();
    }

    @Override
    public void acceptConversationInput(String input) {
        server.runOnMain(() -> conversations.acceptInput(input));
    }

    @Override
    public boolean beginConversation(Conversation conversation) {
        if (server.isPrimaryThread()) {
            return conversations.begin(conversation);
        }
        server.runOnMain(() -> conversations.begin(conversation));
        return true;
    }

    @Override
    public void abandonConversation(Conversation conversation) {
        server.runOnMain(() -> conversations.abandon(conversation));
    }

    void abandonAllConversations() {
        conversations.abandonAll();
    }

    @Override
    public String toString() {
        return "StandInPlayer{name=" + name + "}";
    }
}
