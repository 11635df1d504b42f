// Stand-in for Proton's menu Button: one item in a menu and what a click on it does.
package cc.fenlador.proton.menu;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;

public abstract class Button {

    public abstract String getName(Player player);

    public abstract Material getMaterial(Player player);

    public abstract List<String> getDescription(Player player);

    public byte getDamageValue(Player player) {
        return 0;
    }

    public int getAmount(Player player) {
        return 1;
    }

    public void clicked(Player player, int slot, ClickType clickType) {
    }
}
