// Stand-in for Proton's inventory holder: ties an open inventory to the menu and buttons it shows.
package cc.fenlador.proton.menu;

import java.util.Map;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public final class MenuHolder implements InventoryHolder {

    private final Menu menu;
    private final Map<Integer, Button> buttons;
    private Inventory inventory;

    MenuHolder(Menu menu, Map<Integer, Button> buttons) {
        this.menu = menu;
        this.buttons = buttons;
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    void setInventory(Inventory inventory) {
        this.inventory = inventory;
    }

    public Menu getMenu() {
        return menu;
    }

    /** The buttons as they were when the inventory was built, by slot. */
    Map<Integer, Button> getButtons() {
        return buttons;
    }
}
