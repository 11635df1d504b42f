// Stand-in for the Bukkit 1.8 API class org.bukkit.inventory.InventoryHolder.
package org.bukkit.inventory;

/** Something an inventory belongs to. */
public interface InventoryHolder {

    Inventory getInventory();
}
