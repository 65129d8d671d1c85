// Stand-in for the Minecraft server (Bukkit API), not the real server.
package org.bukkit.event.block;

public enum Action {
    /**
     * This is the only action here, while Bukkit also has left clicks, air clicks and PHYSICAL.
     */
    RIGHT_CLICK_BLOCK
}
