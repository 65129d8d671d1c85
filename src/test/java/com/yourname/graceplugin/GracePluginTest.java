/*
 * Exercises the grace plug-in end to end: each test gets a Server in a fresh temporary folder with
 * the plug-in loaded, then runs commands, joins players, fires events and advances scheduler
 * ticks. Results are judged from the lines players and the console print, captured from standard
 * output, and from the config.yml and grace.yml files the plug-in writes. setUp redirects
 * System.out before enabling and tearDown puts it back. Settings reach the plug-in only through
 * its files, and what it saves on disable must carry over a restart.
 */
package com.yourname.graceplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.entity.Wolf;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Drives the plug-in through the stand-in server as a server does, reading what it prints
class GracePluginTest {
    /**
     * Start broadcast under the default config, whose grace length is shown as 5 minute(s) and 0
     * second(s).
     */
    private static final String STARTED = "Grace period started for 5 minute(s) and 0 second(s)!";
    @TempDir
    File dir;
    private final PrintStream stdout = System.out;
    /**
     * Never cleared during a test, so every check sees all output since setUp, including lines
     * from before a restart.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private Server server;
    private CommandSender console;

    @BeforeEach
    void setUp() throws Exception {
        // Redirecting before enable captures the plug-in's enable messages; autoflush pushes each
        // println into the buffer at once.
        System.setOut(new PrintStream(out, true));
        enable();
    }

    @AfterEach
    void tearDown() {
        System.setOut(stdout);
    }

    /**
     * Building the Server also points Bukkit's static calls at it, so at and the plug-in both see
     * the newest one.
     */
    private void enable() throws Exception {
        server = new Server(dir);
        server.loadPlugin();
        console = server.getConsoleSender();
    }

    // Stops the server, changes config.yml (path, value, ...) and starts it again
    private void restart(Object... settings) throws Exception {
        // Stopping first lets the plug-in save on disable before the edit, so its save cannot
        // overwrite the new values.
        server.stop();
        edit("config.yml", settings);
        enable();
    }

    /**
     * Settings alternate path and value; the file is read first, so keys not named keep their
     * values.
     */
    private void edit(String file, Object... settings) throws Exception {
        YamlConfiguration config = yml(file);
        for (int i = 0; i < settings.length; i += 2) config.set((String) settings[i], settings[i + 1]);
        config.save(new File(dir, "plugins/GracePlugin/" + file));
    }

    /**
     * Read fresh on each call, so it shows the last save; a missing file gives an empty
     * configuration, where getters return their defaults.
     */
    private YamlConfiguration yml(String file) {
        return YamlConfiguration.loadConfiguration(new File(dir, "plugins/GracePlugin/" + file));
    }

    private Location at(double x, double y, double z) {
        return new Location(Bukkit.getWorld("world"), x, y, z);
    }

    /**
     * Every player joins at 0 64 0, which lies inside the base region claimBase makes; a non-op
     * holds only the permissions named.
     */
    private Player join(String name, boolean op, String... permissions) {
        Player player = new Player(name, at(0, 64, 0), op, Set.of(permissions));
        server.join(player);
        return player;
    }

    private void run(CommandSender sender, String line) {
        server.dispatchCommand(sender, line);
    }

    /**
     * Ticks do not move the clock: the saved end time is wall-clock milliseconds, so tests that
     * need grace to end sleep first and then tick.
     */
    private void ticks(int count) {
        for (int i = 0; i < count; i++) server.getScheduler().tick();
    }

    private boolean cancelled(Event event) {
        server.getPluginManager().callEvent(event);
        return event.isCancelled();
    }

    /**
     * After grace tools, slot 0 and slot 1 hold the two corner selectors, so the slot picks which
     * corner the click sets.
     */
    private void click(Player player, int slot, int x, int y, int z) {
        cancelled(new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, player.getInventory().getItem(slot),
                new Block(at(x, y, z))));
    }

    /**
     * Appending the line separator makes the text end a line, so a shorter text that a longer line
     * merely begins with does not match.
     */
    private boolean printed(String line) {
        return out.toString().contains(line + System.lineSeparator());
    }

    /**
     * Pattern.quote keeps brackets literal; limit -1 keeps trailing empty pieces, so output X,
     * other, X gives three pieces and a count of 2, where the default limit would count 1.
     */
    private int count(String line) {
        return out.toString().split(Pattern.quote(line + System.lineSeparator()), -1).length - 1;
    }

    // An op claims base from 0 60 0 to 5 70 5, picking the corners with the higher one first
    private Player claimBase() {
        Player alice = join("alice", true);
        run(alice, "grace tools");
        // The two corners mix high and low values per axis, so the saved min and max must be
        // worked out axis by axis.
        click(alice, 0, 5, 70, 0);
        click(alice, 1, 0, 60, 5);
        run(alice, "grace claim base");
        return alice;
    }

    @Test
    void enableResumesARunningPeriodAndClearsAnExpiredOne() throws Exception {
        restart("grace-duration-seconds", 2);
        run(console, "grace start");
        // Stopping and starting mid-grace: status must still report it active, so the saved end
        // time is picked up on enable.
        restart();
        run(console, "grace status");
        assertTrue(out.toString().contains("[console] Grace period is active! Time remaining: "));
        // Sleeping past the end time and then ticking lets the countdown see that grace is over.
        Thread.sleep(2000);
        ticks(20);
        assertTrue(printed("[console] Grace period has ended! PVP is now enabled."));
        assertFalse(yml("config.yml").getBoolean("grace-active", true));

        // Active flag set with an end time a second in the past: enabling clears the flag and
        // resets the end time to 0.
        restart("grace-active", true, "grace-end-time", System.currentTimeMillis() - 1000);
        assertFalse(yml("config.yml").getBoolean("grace-active", true));
        assertEquals(0, yml("config.yml").getLong("grace-end-time", -1));
    }

    @Test
    void autoStartStartsGraceOnEnable() throws Exception {
        restart("auto-start", true, "auto-start-duration-seconds", 60, "worlds.farm.grace-enabled", true);
        assertTrue(printed("[console] Grace period started for 1 minute(s) and 0 second(s)!"));
        assertTrue(yml("config.yml").getBoolean("grace-active"));
    }

    @Test
    void helpShowsTheSendersCommandsAndUnknownOnesGetTheHint() {
        // bob holds only grace.status, so help lists just the lines he may use; the console holds
        // every permission and also sees the flag list.
        Player bob = join("bob", false, "grace.status");
        run(bob, "grace");
        assertTrue(printed("[bob] /grace help - Shows this help menu"));
        assertTrue(printed("[bob] /grace status - Shows current grace status"));
        assertFalse(out.toString().contains("[bob] /grace start"));
        run(console, "grace help");
        assertTrue(printed("[console] /grace start - Starts the grace period"));
        assertTrue(printed("[console] Flags: block-breaking, block-placing, mob-damage, mob-spawning, invincible-players"));
        run(bob, "grace fly");
        assertTrue(printed("[bob] Unknown command. Use /grace help for assistance."));
    }

    @Test
    void startBroadcastsShowsTheBarAndSavesTheState() {
        join("alice", true);
        Player bob = join("bob", false);
        run(console, "grace start");
        assertTrue(printed("[alice] " + STARTED));
        assertTrue(printed("[console] " + STARTED));
        assertTrue(printed("[alice] boss bar shown: Grace Period Ends In: 5 minute(s) and 0 second(s) (1.00)"));
        assertTrue(yml("config.yml").getBoolean("grace-active"));
        assertTrue(yml("config.yml").getLong("grace-end-time", 0) > System.currentTimeMillis());
        run(console, "grace start");
        assertTrue(printed("[console] Grace period is already active!"));
        run(bob, "grace start");
        assertTrue(printed("[bob] You don't have permission to use this command!"));
    }

    @Test
    void countdownEndsGraceForEveryone() throws Exception {
        // With worlds.world.duration at 2, one tick after start shows 1 second(s) left and
        // progress 0.50, that is 1 of 2 seconds.
        restart("worlds.world.duration", 2);
        join("alice", true);
        run(console, "grace start");
        ticks(1);
        assertTrue(printed("[alice] Grace ends in 1 second(s)!"));
        assertTrue(printed("[alice] boss bar retitled: Grace Period Ends In: 0 minute(s) and 1 second(s) (0.50)"));
        Thread.sleep(2000);
        ticks(20);
        assertTrue(printed("[alice] boss bar removed: Grace Period Ends In: 0 minute(s) and 1 second(s) (0.50)"));
        assertTrue(printed("[alice] title: Grace Period Ended! / PVP is now enabled!"));
        assertTrue(printed("[alice] GRACE IS OVER! PVP IS ENABLED!"));
        assertTrue(printed("[alice] sound: ENTITY_ENDER_DRAGON_GROWL"));
        assertTrue(printed("[alice] Grace period has ended! PVP is now enabled."));
        assertFalse(yml("config.yml").getBoolean("grace-active", true));
    }

    @Test
    void statusTellsWhetherGraceIsActive() {
        run(console, "grace status");
        assertTrue(printed("[console] No active grace period."));
        run(console, "grace start");
        run(console, "grace status");
        // A few milliseconds after start the remaining time shows as 4 minute(s) and 59 second(s),
        // so part seconds are dropped.
        assertTrue(printed("[console] Grace period is active! Time remaining: 4 minute(s) and 59 second(s)"));
    }

    @Test
    void reloadUsesTheChangedMessages() throws Exception {
        // Edited on disk with no restart, so only reload can pick it up; the &a colour code is
        // gone from the printed line.
        edit("config.yml", "messages.grace-started", "&aGo for %time%!");
        run(console, "grace reload");
        assertTrue(printed("[console] Grace plugin config reloaded!"));
        run(console, "grace start");
        assertTrue(printed("[console] Go for 5 minute(s) and 0 second(s)!"));
    }

    @Test
    void toolsAreGivenToPlayersOnly() {
        Player alice = join("alice", true);
        run(alice, "grace tools");
        // Item names keep their colour, so they are compared with the section sign and code a in
        // front.
        assertEquals("\u00a7aGrace Region Selector - Corner 1", alice.getInventory().getItem(0).getItemMeta().getDisplayName());
        assertEquals("\u00a7aGrace Region Selector - Corner 2", alice.getInventory().getItem(1).getItemMeta().getDisplayName());
        run(console, "grace tools");
        assertTrue(printed("[console] Only players can use this command."));
    }

    @Test
    void claimStoresTheSelectionAsMinAndMax() {
        Player alice = claimBase();
        assertTrue(printed("[alice] Selected corner 1 at X:5 Y:70 Z:0"));
        assertTrue(printed("[alice] Region 'base' claimed successfully with all flags disabled by default."));
        YamlConfiguration grace = yml("grace.yml");
        assertEquals(List.of(0, 60, 0, 5, 70, 5), List.of(grace.getInt("regions.base.min.x"),
                grace.getInt("regions.base.min.y"), grace.getInt("regions.base.min.z"), grace.getInt("regions.base.max.x"),
                grace.getInt("regions.base.max.y"), grace.getInt("regions.base.max.z")));
        assertEquals("world", grace.getString("regions.base.world"));
        // All five flags are written, and getBoolean with default true makes any missing or
        // non-boolean value fail the check.
        assertEquals(5, grace.getConfigurationSection("regions.base.flags").getKeys(false).size());
        assertTrue(grace.getConfigurationSection("regions.base.flags").getKeys(false).stream()
                .noneMatch(flag -> grace.getBoolean("regions.base.flags." + flag, true)));
        // The selection is used up by the claim, so a second claim needs new corners.
        run(alice, "grace claim again");
        assertTrue(printed("[alice] You must select two corners first using the tools."));
        run(alice, "grace claim");
        assertTrue(printed("[alice] Usage: /grace claim <name>"));
    }

    @Test
    void flagCommandSetsKnownFlagsOfKnownRegions() {
        Player alice = claimBase();
        run(alice, "grace base Mob-Spawning TRUE");
        assertTrue(yml("grace.yml").getBoolean("regions.base.flags.mob-spawning"));
        run(alice, "grace base flying true");
        assertTrue(out.toString().contains("[alice] Invalid flag name."));
        run(alice, "grace home mob-spawning true");
        assertTrue(printed("[alice] Region 'home' does not exist."));
        run(alice, "grace base mob-spawning yes");
        assertTrue(printed("[alice] Flag value must be true or false."));
        assertFalse(yml("grace.yml").contains("regions.home"));
    }

    @Test
    void pvpIsOffOnlyDuringGraceInEnabledWorlds() {
        Player alice = join("alice", true);
        Player bob = join("bob", false);
        assertFalse(cancelled(new EntityDamageByEntityEvent(alice, bob)));
        run(console, "grace start");
        assertTrue(cancelled(new EntityDamageByEntityEvent(alice, bob)));
        // Both hits are cancelled but the warning reaches alice once.
        assertTrue(cancelled(new EntityDamageByEntityEvent(alice, bob)));
        assertEquals(1, count("[alice] PVP is disabled during grace period!"));
        // A hit by alice's tamed wolf is cancelled as well.
        assertTrue(cancelled(new EntityDamageByEntityEvent(new Wolf("wolf", at(1, 64, 1), alice), bob)));
        // In world_nether the same hit goes through, grace covering only the worlds it is enabled
        // in.
        bob.teleport(new Location(Bukkit.getWorld("world_nether"), 0, 64, 0));
        assertFalse(cancelled(new EntityDamageByEntityEvent(alice, bob)));
    }

    @Test
    void safeZoneFlagsStopTheirActionsInsideTheRegionDuringGrace() {
        Player alice = claimBase();
        for (String flag : new String[] {"invincible-players", "mob-damage", "mob-spawning", "block-breaking", "block-placing"}) {
            run(alice, "grace base " + flag + " true");
        }
        Player bob = join("bob", false);
        Monster inside = new Monster("zombie", at(2, 64, 2));
        Monster outside = new Monster("zombie", at(9, 64, 9));
        // With every flag on but grace not started, breaking inside base goes through.
        assertFalse(cancelled(new BlockBreakEvent(new Block(at(1, 64, 1)), bob)));
        run(console, "grace start");

        // bob is still at 0 64 0, inside base, so any damage to him is cancelled.
        assertTrue(cancelled(new EntityDamageEvent(bob)));
        // bob hitting a monster inside base is cancelled with the PVP message.
        assertTrue(cancelled(new EntityDamageByEntityEvent(bob, inside)));
        assertTrue(printed("[bob] PVP is disabled during grace period!"));
        assertTrue(cancelled(new EntityDamageByEntityEvent(new Wolf("wolf", at(3, 64, 3), alice), inside)));
        assertTrue(printed("[alice] PVP is disabled during grace period!"));
        assertTrue(cancelled(new CreatureSpawnEvent(new Monster("zombie", at(1, 64, 1)))));
        assertTrue(cancelled(new BlockBreakEvent(new Block(at(1, 64, 1)), bob)));
        assertTrue(printed("[bob] Block breaking is disabled in this safe zone during grace."));
        assertTrue(cancelled(new BlockPlaceEvent(new Block(at(1, 64, 1)), bob)));
        assertTrue(printed("[bob] Block placing is disabled in this safe zone during grace."));

        // The monster at 9 64 9 is outside base, so the same wolf hit goes through.
        assertFalse(cancelled(new EntityDamageByEntityEvent(new Wolf("wolf", at(3, 64, 3), alice), outside)));
        assertFalse(cancelled(new CreatureSpawnEvent(outside)));
        assertFalse(cancelled(new BlockPlaceEvent(new Block(at(1, 71, 1)), bob)));
        // X 6 is one past the region's edge at 5, so bob is no longer protected.
        bob.teleport(at(6, 64, 0));
        assertFalse(cancelled(new EntityDamageEvent(bob)));
        run(alice, "grace base block-breaking false");
        assertFalse(cancelled(new BlockBreakEvent(new Block(at(1, 64, 1)), bob)));
    }

    @Test
    void joiningDuringGraceShowsTheTimeAndQuittingRemovesTheBar() {
        run(console, "grace start");
        Player carol = join("carol", false);
        // No tick has run since start, so the bar she is shown still has the title set then.
        assertTrue(printed("[carol] Grace period is active! Time remaining: 4 minute(s) and 59 second(s)"));
        assertTrue(printed("[carol] action bar: Time remaining: 4 minute(s) and 59 second(s)"));
        assertTrue(printed("[carol] boss bar shown: Grace Period Ends In: 5 minute(s) and 0 second(s) (1.00)"));
        server.quit(carol);
        assertTrue(printed("[carol] boss bar removed: Grace Period Ends In: 5 minute(s) and 0 second(s) (1.00)"));
    }
}
