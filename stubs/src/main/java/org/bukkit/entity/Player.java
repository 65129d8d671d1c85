// Stand-in for the Minecraft server (Bukkit API), not the real server.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

// What reaches a player is printed on standard output, one line each, behind the player's name
public class Player extends Entity implements CommandSender {
    private final UUID uuid;
    private final boolean op;
    private final Set<String> permissions;
    private final PlayerInventory inventory = new PlayerInventory();

    // Ops hold every permission; other players hold those granted
    public Player(String name, Location location, boolean op, Set<String> permissions) {
        super(name, location);
        this.uuid = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
        this.op = op;
        this.permissions = permissions;
    }

    public void show(String line) {
        System.out.println("[" + getName() + "] " + ChatColor.stripColor(line));
    }

    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public void sendMessage(String message) {
        show(message);
    }

    @Override
    public boolean hasPermission(String permission) {
        // Permission defaults play no part, unlike Bukkit, where ops lack permissions that default
        // to false and every player holds those that default to true.
        return op || permissions.contains(permission);
    }

    /**
     * The fade times are ignored and only the text is printed.
     */
    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        show("title: " + title + " / " + subtitle);
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        show("sound: " + sound);
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public Spigot spigot() {
        return new Spigot();
    }

    public class Spigot {
        public void sendMessage(ChatMessageType type, BaseComponent... components) {
            show(type.name().toLowerCase().replace('_', ' ') + ": " + BaseComponent.toLegacyText(components));
        }
    }
}
