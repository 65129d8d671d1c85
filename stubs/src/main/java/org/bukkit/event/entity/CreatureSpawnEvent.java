// Stand-in for the Minecraft server (Bukkit API), not the real server.
package org.bukkit.event.entity;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.event.Event;

public class CreatureSpawnEvent extends Event {
    private final Entity entity;

    /**
     * Bukkit's constructor also takes a spawn reason, and its getEntity returns a LivingEntity.
     */
    public CreatureSpawnEvent(Entity entity) {
        this.entity = entity;
    }

    public Entity getEntity() {
        return entity;
    }

    public Location getLocation() {
        return entity.getLocation();
    }
}
