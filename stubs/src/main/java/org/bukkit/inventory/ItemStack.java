// Stand-in for the Bukkit 1.8 API class org.bukkit.inventory.ItemStack.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

/** A stack of items: type, amount, data (durability) and meta (display name, lore). */
public class ItemStack {

    private Material type;
    private int amount;
    private short durability;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this(type, amount, (short) 0);
    }

    public ItemStack(Material type, int amount, short damage) {
        this.type = type;
        this.amount = amount;
        this.durability = damage;
    }

    public Material getType() {
        return type;
    }

    public void setType(Material type) {
        this.type = type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public short getDurability() {
        return durability;
    }

    public void setDurability(short durability) {
        this.durability = durability;
    }

    /** A copy of the stack's meta (an empty one when it has none); changes need setItemMeta. */
    public ItemMeta getItemMeta() {
        // Gives a fresh meta even for AIR here; Bukkit returns null.
        return meta == null ? new SimpleMeta() : meta.clone();
    }

    public boolean hasItemMeta() {
        return meta != null && (meta.hasDisplayName() || meta.hasLore());
    }

    /** Stores a copy of the meta; null clears it. */
    public boolean setItemMeta(ItemMeta itemMeta) {
        this.meta = itemMeta == null ? null : itemMeta.clone();
        // Accepts any meta here; Bukkit returns false when the meta does not fit the material.
        return true;
    }

    /**
     * With no equals or hashCode here, stacks compare by identity; Bukkit compares type,
     * durability, amount and meta.
     */
    @Override
    public String toString() {
        return "ItemStack{" + type + ":" + durability + " x " + amount
                + (hasItemMeta() ? ", " + meta.getDisplayName() + ", " + meta.getLore() : "") + "}";
    }

    /** The meta implementation: a display name and lore lines. */
    private static final class SimpleMeta implements ItemMeta {

        private String displayName;
        private List<String> lore;

        @Override
        public boolean hasDisplayName() {
            return displayName != null;
        }

        @Override
        public String getDisplayName() {
            return displayName;
        }

        @Override
        public void setDisplayName(String name) {
            this.displayName = name;
        }

        @Override
        public boolean hasLore() {
            return lore != null && !lore.isEmpty();
        }

        @Override
        public List<String> getLore() {
            return lore == null ? null : new ArrayList<>(lore);
        }

        @Override
        public void setLore(List<String> lore) {
            this.lore = lore == null ? null : new ArrayList<>(lore);
        }

        @Override
        public ItemMeta clone() {
            SimpleMeta copy = new SimpleMeta();
            copy.displayName = displayName;
            copy.lore = lore == null ? null : new ArrayList<>(lore);
            return copy;
        }
    }
}
