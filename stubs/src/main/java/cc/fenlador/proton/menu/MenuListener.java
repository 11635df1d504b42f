// Stand-in for Proton's menu listener: a click in a menu is cancelled and goes to the button at its slot.
package cc.fenlador.proton.menu;

import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;

public final class MenuListener implements Listener {

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        Inventory inventory = event.getInventory();
        if (inventory == null || !(inventory.getHolder() instanceof MenuHolder)) {
            return;
        }
        event.setCancelled(true);

        MenuHolder holder = (MenuHolder) inventory.getHolder();
        HumanEntity clicker = event.getWhoClicked();
        int slot = event.getRawSlot();
        // Only clicks in the menu itself press a button; clicks in the player's own inventory do nothing.
        if (!(clicker instanceof Player) || slot < 0 || slot >= inventory.getSize()) {
            return;
        }
        Button button = holder.getButtons().get(slot);
        if (button != null) {
            Player player = (Player) clicker;
            button.clicked(player, slot, event.getClick());
            // A menu still open after the click is drawn again, so its buttons show the new state.
            if (player.getOpenInventory() != null && player.getOpenInventory().getTopInventory() == inventory) {
                holder.getMenu().openMenu(player);
            }
        }
    }
}
