// Stand-in for the Minecraft server (Bukkit API), not the real server.
package org.bukkit.entity;

import org.bukkit.Location;

public class Monster extends Entity {
    public Monster(String name, Location location) {
        super(name, location);
    }
}
