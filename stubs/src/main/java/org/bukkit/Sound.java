// Stand-in for the Minecraft server (Bukkit API), not the real server.
package org.bukkit;

public enum Sound {
    ENTITY_ENDER_DRAGON_GROWL
}
