// Stand-in for the Minecraft server (Bukkit API), not the real server.
package org.bukkit.boss;

public enum BarColor {
    RED
}
