// Stand-in for the Minecraft server (Bukkit API), not the real server.
package org.bukkit.command;

import org.bukkit.ChatColor;

// The server console: it holds every permission and prints what it is sent
public class ConsoleCommandSender implements CommandSender {
    @Override
    public void sendMessage(String message) {
        System.out.println("[console] " + ChatColor.stripColor(message));
    }

    @Override
    public boolean hasPermission(String permission) {
        return true;
    }
}
