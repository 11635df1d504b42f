// Stand-in for a Bukkit 1.8 server's inventory implementation: a title, a size and a stack per slot.
package standin.server;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

final class StandInInventory implements Inventory {

    private final InventoryHolder holder;
    private final String title;
    private final ItemStack[] items;

    /**
     * Size 5 passes here, unlike Bukkit's createInventory, which takes only multiples of 9;
     * StandInPlayer uses it for its crafting inventory.
     */
    StandInInventory(InventoryHolder holder, int size, String title) {
        if (size <= 0 || size % 9 != 0 && size != 5) {
            throw new IllegalArgumentException("Size for custom inventory must be a multiple of 9 between 9 and 54 slots (got " + size + ")");
        }
        this.holder = holder;
        this.title = title == null ? "Chest" : title;
        this.items = new ItemStack[size];
    }

    @Override
    public int getSize() {
        return items.length;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getName() {
        return title;
    }

    @Override
    public InventoryHolder getHolder() {
        return holder;
    }

    @Override
    public synchronized ItemStack getItem(int index) {
        return items[index];
    }

    @Override
    public synchronized void setItem(int index, ItemStack item) {
        items[index] = item;
    }

    @Override
    public synchronized ItemStack[] getContents() {
        return items.clone();
    }

    @Override
    public synchronized void clear() {
        java.util.Arrays.fill(items, null);
    }
}
