// Stand-in for Proton's Menu: a chest inventory of buttons opened for one player.
package cc.fenlador.proton.menu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cc.fenlador.proton.Proton;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public abstract class Menu {

    public abstract String getTitle(Player player);

    public abstract Map<Integer, Button> getButtons(Player player);

    /** Enough rows of 9 for the highest button slot: at least 9, at most 54. */
    public int size(Player player) {
        return sizeFor(getButtons(player));
    }

    /** Builds the inventory here and opens it on the main thread. */
    public void openMenu(Player player) {
        Map<Integer, Button> buttons = new HashMap<>(getButtons(player));
        // Whole rows of 9, from one row to six.
        int size = Math.max(9, Math.min(54, (size(player) + 8) / 9 * 9));
        MenuHolder holder = new MenuHolder(this, buttons);
        Inventory inventory = Bukkit.createInventory(holder, size, getTitle(player));
        holder.setInventory(inventory);

        for (Map.Entry<Integer, Button> entry : buttons.entrySet()) {
            int slot = entry.getKey();
            if (slot >= 0 && slot < size && entry.getValue() != null) {
                inventory.setItem(slot, itemFor(entry.getValue(), player));
            }
        }

        if (Bukkit.isPrimaryThread()) {
            player.openInventory(inventory);
        } else {
            Bukkit.getScheduler().runTask(Proton.getInstance(), () -> player.openInventory(inventory));
        }
    }

    private static int sizeFor(Map<Integer, Button> buttons) {
        int highest = 0;
        for (Integer slot : buttons.keySet()) {
            highest = Math.max(highest, slot);
        }
        int size = (highest / 9 + 1) * 9;
        return Math.max(9, Math.min(54, size));
    }

    private static ItemStack itemFor(Button button, Player player) {
        ItemStack item = new ItemStack(button.getMaterial(player), button.getAmount(player), button.getDamageValue(player));
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(button.getName(player));
            List<String> description = button.getDescription(player);
            if (description != null) {
                List<String> lore = new ArrayList<>();
                for (String line : description) {
                    lore.add(line == null ? "" : line);
                }
                meta.setLore(lore);
            }
            item.setItemMeta(meta);
        }
        return item;
    }
}
