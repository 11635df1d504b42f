// Stand-in for the Bukkit 1.8 API class org.bukkit.inventory.Inventory.
package org.bukkit.inventory;

/** A chest-like inventory: a title, a size and an item stack per slot. */
public interface Inventory {

    int getSize();

    String getTitle();

    String getName();

    InventoryHolder getHolder();

    /** The stack in the slot, or null when it is empty. */
    ItemStack getItem(int index);

    void setItem(int index, ItemStack item);

    ItemStack[] getContents();

    void clear();
}
