// Stand-in for a Bukkit 1.8 server's inventory view implementation: a top inventory seen by one player.
package standin.server;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

final class StandInInventoryView extends InventoryView {

    private final Inventory top;
    private final HumanEntity player;

    StandInInventoryView(Inventory top, HumanEntity player) {
        this.top = top;
        this.player = player;
    }

    @Override
    public Inventory getTopInventory() {
        return top;
    }

    @Override
    public HumanEntity getPlayer() {
        return player;
    }
}
