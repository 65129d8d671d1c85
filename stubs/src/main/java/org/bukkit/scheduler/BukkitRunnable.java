// Stand-in for the Minecraft server (Bukkit API), not the real server.
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {
    private BukkitScheduler scheduler;
    long ticksLeft;
    long period;

    // The first run comes after delay ticks (the next tick for 0), then every period ticks
    public void runTaskTimer(JavaPlugin plugin, long delay, long period) {
        this.ticksLeft = delay;
        this.period = period;
        scheduler = plugin.getServer().getScheduler();
        scheduler.tasks.add(this);
    }

    // May be called again, also from inside run()
    public void cancel() {
        // Before scheduling this does nothing, while Bukkit's cancel throws IllegalStateException.
        if (scheduler != null) scheduler.tasks.remove(this);
    }
}
