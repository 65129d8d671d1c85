// Stand-in for the Minecraft server (Bukkit API), not the real server.
package org.bukkit;

public enum Material {
    WOODEN_PICKAXE, WOODEN_SHOVEL
}
