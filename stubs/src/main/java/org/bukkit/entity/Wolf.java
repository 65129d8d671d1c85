// Stand-in for the Minecraft server (Bukkit API), not the real server.
package org.bukkit.entity;

import org.bukkit.Location;

// A wolf is tamed when it has an owner
public class Wolf extends Entity {
    private final Player owner;

    public Wolf(String name, Location location, Player owner) {
        super(name, location);
        this.owner = owner;
    }

    public boolean isTamed() {
        return owner != null;
    }

    public Entity getOwner() {
        return owner;
    }
}
