// Stand-in for the Bukkit 1.8 API class org.bukkit.entity.HumanEntity.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.permissions.Permissible;

/** A human in the world; here always a player. */
public interface HumanEntity extends Permissible {

    String getName();

    UUID getUniqueId();

    /** The view the human has open (their own inventory when nothing else is open). */
    InventoryView getOpenInventory();

    /** Opens the inventory; off the main thread it is opened on the main thread. */
    InventoryView openInventory(Inventory inventory);

    /** Closes the open inventory; off the main thread it is closed on the main thread. */
    void closeInventory();
}
