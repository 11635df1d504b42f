// Stand-in for the Bukkit 1.8 API class org.bukkit.event.inventory.InventoryClickEvent.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/** A click in an open inventory view; raw slots below the top inventory's size are in the top inventory. */
public class InventoryClickEvent extends InventoryEvent implements Cancellable {

    private static final HandlerList handlers = new HandlerList();

    private final ClickType click;
    private final int rawSlot;
    private final int slot;
    private boolean cancel = false;

    public InventoryClickEvent(InventoryView view, int rawSlot, ClickType click) {
        super(view);
        this.rawSlot = rawSlot;
        this.click = click;
        int topSize = view.getTopInventory().getSize();
        this.slot = rawSlot < topSize ? rawSlot : rawSlot - topSize;
    }

    public HumanEntity getWhoClicked() {
        return transaction.getPlayer();
    }

    public ClickType getClick() {
        return click;
    }

    public int getSlot() {
        return slot;
    }

    public int getRawSlot() {
        return rawSlot;
    }

    /** The inventory the clicked slot belongs to, or null for a click outside the view. */
    public Inventory getClickedInventory() {
        int topSize = transaction.getTopInventory().getSize();
        if (rawSlot < 0) {
            return null;
        }
        return rawSlot < topSize ? transaction.getTopInventory() : null;
    }

    /** The item in the clicked top-inventory slot, or null. */
    public ItemStack getCurrentItem() {
        Inventory clicked = getClickedInventory();
        return clicked == null ? null : clicked.getItem(slot);
    }

    public boolean isLeftClick() {
        return click.isLeftClick();
    }

    public boolean isRightClick() {
        return click.isRightClick();
    }

    public boolean isShiftClick() {
        return click.isShiftClick();
    }

    @Override
    public boolean isCancelled() {
        return cancel;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancel = cancel;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
