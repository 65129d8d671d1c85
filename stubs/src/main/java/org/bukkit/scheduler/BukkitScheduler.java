// Stand-in for the Minecraft server (Bukkit API), not the real server.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

// Runs the timers as the server's ticks pass, 20 a second
public class BukkitScheduler {
    final List<BukkitRunnable> tasks = new ArrayList<>();

    /**
     * Bukkit's scheduler has no tick method, because the server drives it itself.
     */
    public void tick() {
        for (BukkitRunnable task : new ArrayList<>(tasks)) {
            // A task cancelled by another one this tick does not run
            if (tasks.contains(task) && --task.ticksLeft <= 0) {
                task.ticksLeft = task.period;
                task.run();
            }
        }
    }
}
