// Stand-in for the Minecraft server (Bukkit API), not the real server.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

// The items a player holds, by slot
public class PlayerInventory {
    private final List<ItemStack> items = new ArrayList<>();

    /**
     * Each call takes the next slot, while Bukkit's addItem fills similar stacks first.
     */
    public void addItem(ItemStack item) {
        items.add(item);
    }

    // An empty or missing slot gives null
    public ItemStack getItem(int slot) {
        return slot >= 0 && slot < items.size() ? items.get(slot) : null;
    }
}
