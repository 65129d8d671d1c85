// Stand-in for the Minecraft server (Bukkit API), not the real server.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;

// A player's action on a block
public abstract class BlockEvent extends Event {
    private final Block block;
    /**
     * Bukkit's BlockEvent holds only the block, and the player getter is on its subclasses.
     */
    private final Player player;

    protected BlockEvent(Block block, Player player) {
        this.block = block;
        this.player = player;
    }

    public Block getBlock() {
        return block;
    }

    public Player getPlayer() {
        return player;
    }
}
