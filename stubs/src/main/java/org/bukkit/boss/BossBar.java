// Stand-in for the Minecraft server (Bukkit API), not the real server.
package org.bukkit.boss;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;

// A bar at the top of its players' screens; each change is shown to them
public class BossBar {
    private final List<Player> players = new ArrayList<>();
    private String title;
    private double progress = 1.0;

    public BossBar(String title) {
        this.title = title;
    }

    private void show(Player player, String what) {
        player.show(String.format("boss bar %s: %s (%.2f)", what, title, progress));
    }

    public void addPlayer(Player player) {
        if (players.contains(player)) return;
        players.add(player);
        show(player, "shown");
    }

    public void removePlayer(Player player) {
        if (players.remove(player)) show(player, "removed");
    }

    public void removeAll() {
        for (Player player : new ArrayList<>(players)) removePlayer(player);
    }

    /**
     * Any value is stored; the server's bar rejects progress outside 0.0 to 1.0.
     */
    public void setProgress(double progress) {
        this.progress = progress;
    }

    public void setTitle(String title) {
        this.title = title;
        for (Player player : players) show(player, "retitled");
    }
}
