package com.yourname.graceplugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Drives the plug-in through the stand-in server, reading what it prints
class GracePluginTest {
    @TempDir
    File dir;
    private final PrintStream stdout = System.out;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private Server server;

    @BeforeEach
    void setUp() throws Exception {
        System.setOut(new PrintStream(out, true));
        server = new Server(dir);
        server.loadPlugin();
    }

    @AfterEach
    void tearDown() {
        System.setOut(stdout);
    }

    private File data(String name) {
        return new File(dir, "plugins/GracePlugin/" + name);
    }

    private Player join(String name, boolean op, String... permissions) {
        Player player = new Player(name, new Location(Bukkit.getWorld("world"), 0, 64, 0), op, Set.of(permissions));
        server.join(player);
        return player;
    }

    private boolean printed(String line) {
        return out.toString().contains(line + System.lineSeparator());
    }

    @Test
    void startBroadcastsShowsTheBarAndSavesTheState() {
        assertTrue(data("config.yml").exists() && data("grace.yml").exists());
        join("alice", true);
        server.dispatchCommand(server.getConsoleSender(), "grace start");
        assertTrue(printed("[alice] Grace period started for 5 minute(s) and 0 second(s)!"));
        assertTrue(printed("[console] Grace period started for 5 minute(s) and 0 second(s)!"));
        assertTrue(printed("[alice] boss bar shown: Grace Period Ends In: 5 minute(s) and 0 second(s) (1.00)"));
        assertTrue(YamlConfiguration.loadConfiguration(data("config.yml")).getBoolean("grace-active"));
    }
}
