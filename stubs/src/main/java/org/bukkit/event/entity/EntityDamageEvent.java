// Stand-in for the Minecraft server (Bukkit API), not the real server.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;

// Damage of any cause, such as a fall
public class EntityDamageEvent extends Event {
    private final Entity entity;

    /**
     * No cause or damage amount, unlike Bukkit's event with getCause and getDamage.
     */
    public EntityDamageEvent(Entity entity) {
        this.entity = entity;
    }

    public Entity getEntity() {
        return entity;
    }
}
