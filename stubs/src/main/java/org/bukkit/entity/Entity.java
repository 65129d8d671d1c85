// Stand-in for the Minecraft server (Bukkit API), not the real server.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;

public class Entity {
    private final String name;
    private Location location;

    public Entity(String name, Location location) {
        this.name = name;
        this.location = location;
    }

    public String getName() {
        return name;
    }

    public Location getLocation() {
        return location;
    }

    public World getWorld() {
        return location.getWorld();
    }

    /**
     * Always succeeds in this stub; Bukkit's teleport returns a boolean and can fail.
     */
    public void teleport(Location location) {
        this.location = location;
    }
}
