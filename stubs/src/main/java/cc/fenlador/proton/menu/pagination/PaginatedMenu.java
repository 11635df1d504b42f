// Stand-in for Proton's PaginatedMenu: a menu whose items are spread over pages, with a top row of controls.
package cc.fenlador.proton.menu.pagination;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import cc.fenlador.proton.menu.Button;
import cc.fenlador.proton.menu.Menu;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;

public abstract class PaginatedMenu extends Menu {

    /** The page shown by this menu, from 1. */
    private volatile int page = 1;

    public abstract String getPrePaginatedTitle(Player player);

    /** Every item, by order key; they are laid out page by page in key order. */
    public abstract Map<Integer, Button> getAllPagesButtons(Player player);

    /** Buttons for the top row (slots 0-8), shown on every page. */
    public Map<Integer, Button> getGlobalButtons(Player player) {
        return Collections.emptyMap();
    }

    public int getMaxItemsPerPage(Player player) {
        return 18;
    }

    @Override
    public String getTitle(Player player) {
        int pages = pages(player, getAllPagesButtons(player).size());
        return getPrePaginatedTitle(player) + " (" + Math.min(page, pages) + "/" + pages + ")";
    }

    @Override
    public Map<Integer, Button> getButtons(Player player) {
        Map<Integer, Button> buttons = new HashMap<>();
        List<Button> items = new ArrayList<>(new TreeMap<>(getAllPagesButtons(player)).values());
        int perPage = Math.max(1, getMaxItemsPerPage(player));
        int pages = pages(player, items.size());
        int current = Math.min(page, pages);
        page = current;

        Map<Integer, Button> global = getGlobalButtons(player);
        if (global != null) {
            for (Map.Entry<Integer, Button> entry : global.entrySet()) {
                if (entry.getKey() >= 0 && entry.getKey() < 9) {
                    buttons.put(entry.getKey(), entry.getValue());
                }
            }
        }
        if (current > 1) {
            buttons.put(0, new PageButton(current - 1, "§ePrevious page"));
        }
        if (current < pages) {
            buttons.put(8, new PageButton(current + 1, "§eNext page"));
        }

        int from = (current - 1) * perPage;
        int to = Math.min(items.size(), from + perPage);
        for (int i = from; i < to; i++) {
            buttons.put(9 + i - from, items.get(i));
        }
        return buttons;
    }

    private int pages(Player player, int items) {
        int perPage = Math.max(1, getMaxItemsPerPage(player));
        return Math.max(1, (items + perPage - 1) / perPage);
    }

    /** Turns this menu to another page and opens it again. */
    private final class PageButton extends Button {
        private final int target;
        private final String name;

        PageButton(int target, String name) {
            this.target = target;
            this.name = name;
        }

        @Override
        public String getName(Player player) {
            return name;
        }

        @Override
        public Material getMaterial(Player player) {
            return Material.PAPER;
        }

        @Override
        public List<String> getDescription(Player player) {
            return Collections.singletonList("§7Page " + target);
        }

        @Override
        public void clicked(Player player, int slot, ClickType clickType) {
            page = target;
            openMenu(player);
        }
    }
}
