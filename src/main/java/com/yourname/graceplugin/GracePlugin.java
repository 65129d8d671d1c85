/*
 * Runs a timed grace period during which player-against-player damage is cancelled in the worlds
 * the config enables, and lets players claim cuboid safe zones whose boolean flags block breaking,
 * placing, mob damage, mob spawning or player damage while grace runs. The active flag and end
 * time are saved to config.yml whenever grace starts or ends and when the plugin is disabled, and
 * onEnable reads them back. A repeating scheduler task checks the clock each second, updates the
 * boss bar and ends grace when time runs out. Regions live in grace.yml. Two named wooden tools
 * record a player's corners, and /grace claim stores them as min/max bounds. Every event handler
 * first checks that grace is active for the relevant world, then asks isInSafeZoneWithFlag for the
 * matching flag.
 */
package com.yourname.graceplugin;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.entity.Wolf;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class GracePlugin extends JavaPlugin implements Listener, CommandExecutor {

    /**
     * Set in startGracePeriod and cleared in endGracePeriod, or in onEnable when the saved period
     * has already expired; stored under "grace-active".
     */
    private boolean graceActive = false;
    /**
     * End of the running period in epoch milliseconds; zero whenever no grace is running.
     */
    private long graceEndTime = 0;
    /**
     * Every startGracePeriod overwrites this with the duration it chose, and the timer divides the
     * remaining seconds by it to get boss bar progress.
     */
    private long graceDurationSeconds = 300; // Default 5 minutes
    private long autoStartDurationSeconds = 120; // Default 2 minutes
    /**
     * The single repeating countdown task; null when no countdown is scheduled.
     */
    private BukkitRunnable graceTimer;

    private FileConfiguration config;
    private FileConfiguration graceYml;
    /**
     * Backing file for graceYml, which holds the claimed regions and their flags separately from
     * config.yml.
     */
    private File graceYmlFile;

    private String graceEndTitle;
    private String graceEndSubtitle;
    private String graceEndMessage;
    private String pvpDisabledMessage;
    private String noPermissionMessage;
    private String graceStartedMessage;
    private String configReloadedMessage;
    private String graceActiveAlreadyMessage;

    /**
     * Epoch milliseconds of the last PvP-blocked message sent to each player, used to send at most
     * one such message every five seconds.
     */
    private final Map<UUID, Long> lastMessageTime = new HashMap<>();
    /**
     * Created fresh by each startGracePeriod and set to null by cancelGraceTimer.
     */
    private BossBar bossBar;

    // Tools
    private final ItemStack woodenPickaxe = createTool(Material.WOODEN_PICKAXE, ChatColor.GREEN + "Grace Region Selector - Corner 1");
    /**
     * Tools are recognised later only by material plus exact display name, so changing these names
     * makes tools already given out stop working.
     */
    private final ItemStack woodenShovel = createTool(Material.WOODEN_SHOVEL, ChatColor.GREEN + "Grace Region Selector - Corner 2");

    // Player selections
    private final Map<UUID, Location[]> regionSelections = new HashMap<>(); // UUID -> [loc1, loc2]

    // Define all region flags
    private static final List<String> FLAG_NAMES = List.of(
        "block-breaking",
        "block-placing",
        "mob-damage",
        "mob-spawning",
        "invincible-players"
    );

    @Override
    public void onEnable() {
        // Config must be loaded first because initializeMessages and the reads below all go
        // through the config field.
        loadConfig();
        loadGraceYml();
        registerEventsAndCommands();
        initializeMessages();

        // Load grace time and status
        graceEndTime = config.getLong("grace-end-time", 0);
        // The end time is read before the flag so the resume check below can compare both.
        graceActive = config.getBoolean("grace-active", false);
        graceDurationSeconds = config.getLong("grace-duration-seconds", 300);
        autoStartDurationSeconds = config.getLong("auto-start-duration-seconds", 120);

        // Resume timer if still active
        if (graceActive && graceEndTime > System.currentTimeMillis()) {
            // The end time is stored as an absolute clock value, so time the server was offline
            // counts against it. For example, a 300 s period started, then the server stopped 100
            // s in and stayed down 60 s, resumes with about 140 s left. Only the timer restarts
            // here; no boss bar is created.
            startGraceTimer();
        } else if (graceActive) {
            // The period expired while the server was off, so it is cleared and saved to keep the
            // next start from seeing a stale active flag.
            graceActive = false;
            graceEndTime = 0;
            config.set("grace-active", false);
            config.set("grace-end-time", 0);
            saveConfig();
        }

        // Auto-start grace if enabled
        if (!graceActive && config.getBoolean("auto-start", false)) {
            // Each top-level key under the worlds section is treated as a world name.
            for (String worldName : config.getConfigurationSection("worlds").getKeys(false)) {
                if (isGraceEnabledForWorld(worldName)) {
                    // This only changes the fallback in getGraceDurationForWorld, so worlds
                    // without their own duration key get the auto-start duration and worlds with
                    // one keep it. Every enabled world calls startGracePeriod, which resets the
                    // one shared end time, so the last enabled world visited sets the final
                    // length.
                    graceDurationSeconds = autoStartDurationSeconds;
                    startGracePeriod(Bukkit.getConsoleSender(), Bukkit.getWorld(worldName), getGraceDurationForWorld(worldName));
                }
            }
        }
        getLogger().info("GracePlugin has been enabled!");
    }

    @Override
    public void onDisable() {
        // Stops the countdown task and takes the boss bar away from players before state is saved.
        cancelGraceTimer();
        // Save grace end time and active status
        config.set("grace-end-time", graceActive ? graceEndTime : 0);
        config.set("grace-active", graceActive);
        saveConfig();
        getLogger().info("GracePlugin has been disabled!");
    }

    private void loadConfig() {
        // Writes the bundled config.yml to the data folder only if no file is there yet.
        saveDefaultConfig();
        config = getConfig();
        graceDurationSeconds = config.getLong("grace-duration-seconds", 300);
        autoStartDurationSeconds = config.getLong("auto-start-duration-seconds", 120);
    }

    private void loadGraceYml() {
        graceYmlFile = new File(getDataFolder(), "grace.yml");
        if (!graceYmlFile.exists()) {
            // Copies the bundled grace.yml on first run; false means an existing file is never
            // overwritten.
            saveResource("grace.yml", false);
        }
        graceYml = YamlConfiguration.loadConfiguration(graceYmlFile);
    }

    private void saveGraceYml() {
        try {
            // A failed write is logged and not thrown, so the in-memory regions keep the change
            // even though the file does not.
            graceYml.save(graceYmlFile);
        } catch (IOException e) {
            getLogger().severe("Could not save grace.yml!");
            e.printStackTrace();
        }
    }

    private void registerEventsAndCommands() {
        getServer().getPluginManager().registerEvents(this, this);
        // getCommand finds "grace" only if plugin.yml declares that command.
        getCommand("grace").setExecutor(this);
    }

    private void initializeMessages() {
        // '&' colour codes are turned into chat colours once here, so a reload must call this
        // method again for message edits to take effect.
        graceEndTitle = ChatColor.translateAlternateColorCodes('&',
                config.getString("messages.grace-end-title", "&4Grace Period Ended!"));
        graceEndSubtitle = ChatColor.translateAlternateColorCodes('&',
                config.getString("messages.grace-end-subtitle", "&ePVP is now enabled!"));
        graceEndMessage = ChatColor.translateAlternateColorCodes('&',
                config.getString("messages.grace-end-message", "&cGrace period has ended! PVP is now enabled."));
        pvpDisabledMessage = ChatColor.translateAlternateColorCodes('&',
                config.getString("messages.pvp-disabled-message", "&cPVP is disabled during grace period!"));
        graceActiveAlreadyMessage = ChatColor.translateAlternateColorCodes('&',
                config.getString("messages.grace-active-already", "&cGrace period is already active!"));
        noPermissionMessage = ChatColor.translateAlternateColorCodes('&',
                config.getString("messages.no-permission", "&cYou don't have permission to use this command!"));
        // The %time% placeholder is filled in by startGracePeriod with the formatted duration.
        graceStartedMessage = ChatColor.translateAlternateColorCodes('&',
                config.getString("messages.grace-started", "&aGrace period started for %time%!"));
        configReloadedMessage = ChatColor.translateAlternateColorCodes('&',
                config.getString("messages.config-reloaded", "&aGrace plugin config reloaded!"));
    }

    private boolean isGraceEnabledForWorld(String worldName) {
        // A world with no grace-enabled key counts as disabled.
        if (!config.contains("worlds." + worldName + ".grace-enabled")) {
            return false;
        }
        return config.getBoolean("worlds." + worldName + ".grace-enabled", false);
    }

    private long getGraceDurationForWorld(String worldName) {
        // A per-world duration in seconds overrides the global graceDurationSeconds.
        if (config.contains("worlds." + worldName + ".duration")) {
            return config.getLong("worlds." + worldName + ".duration", graceDurationSeconds);
        }
        return graceDurationSeconds;
    }

    /**
     * Grace state is global, so this is true for every enabled world at once. The clock check
     * covers the gap of up to one second between expiry and the next timer tick, before
     * endGracePeriod clears the flag.
     */
    private boolean isGraceActiveForWorld(World world) {
        if (!graceActive) return false;
        if (System.currentTimeMillis() > graceEndTime) return false;
        return isGraceEnabledForWorld(world.getName());
    }

    // Event handlers - Handle all types of damage scenarios
    @EventHandler
    public void onEntityDamageByEntity(EntityDamageByEntityEvent event) {
        if (!graceActive) return; // If grace is over or not active, ignore

        Entity damagerEntity = event.getDamager();
        Entity damagedEntity = event.getEntity();

        // Identify the world of the damaged entity
        World world = damagedEntity.getWorld();
        if (!isGraceActiveForWorld(world)) return;

        Player damager = null;

        // Only a direct hit by a player, or by a tamed wolf whose owner is a player, counts. Any
        // other damager, such as a projectile, leaves damager null and the event goes through.
        if (damagerEntity instanceof Player p) {
            damager = p;
        } else if (damagerEntity instanceof Wolf wolf && wolf.isTamed() && wolf.getOwner() instanceof Player owner) {
            // Owner's wolf attacks as if the Player attacked
            damager = owner;
        }

        if (damager == null) return; // not a player or player-owned wolf

        // Cancel if damagedEntity is in a safe zone with the mob-damage flag set
        if (isInSafeZoneWithFlag(damagedEntity.getLocation(), "mob-damage")) {
            event.setCancelled(true);
            sendCooldownMessage(damager, pvpDisabledMessage);
            return;
        }

        // If it's player vs player and PVP is disabled due to grace, cancel it
        if (damager instanceof Player && damagedEntity instanceof Player) {
            event.setCancelled(true);
            sendCooldownMessage(damager, pvpDisabledMessage);
            return;
        }
    }

    @EventHandler
    public void onEntityDamage(EntityDamageEvent event) {
        if (!graceActive) return; // grace may be ended

        Entity entity = event.getEntity();
        World world = entity.getWorld();
        if (!isGraceActiveForWorld(world)) return;

        // A player's damage from any cause is cancelled only inside a zone whose
        // invincible-players flag is true.
        if (entity instanceof Player player) {
            // If player is in a safe zone with invincible-players = true, cancel damage
            if (isInSafeZoneWithFlag(player.getLocation(), "invincible-players")) {
                event.setCancelled(true);
                return;
            }
        } else if (entity instanceof Monster) {
            // If mob is in a safe zone with the mob-damage flag set, cancel the damage
            if (isInSafeZoneWithFlag(entity.getLocation(), "mob-damage")) {
                event.setCancelled(true);
            }
        }
    }

    @EventHandler
    public void onCreatureSpawn(CreatureSpawnEvent event) {
        if (!graceActive) return;
        World world = event.getEntity().getWorld();
        if (!isGraceActiveForWorld(world)) return;

        // If mob spawns in a safe zone with the mob-spawning flag set, cancel.
        if (isInSafeZoneWithFlag(event.getLocation(), "mob-spawning")) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onBlockBreak(BlockBreakEvent event) {
        if (!graceActive) return;
        Player player = event.getPlayer();
        World world = player.getWorld();
        if (!isGraceActiveForWorld(world)) return;

        // If the block-breaking flag is set in the safe zone, cancel breaking
        if (isInSafeZoneWithFlag(event.getBlock().getLocation(), "block-breaking")) {
            event.setCancelled(true);
            player.sendMessage(ChatColor.RED + "Block breaking is disabled in this safe zone during grace.");
        }
    }

    @EventHandler
    public void onBlockPlace(BlockPlaceEvent event) {
        if (!graceActive) return;
        Player player = event.getPlayer();
        World world = player.getWorld();
        if (!isGraceActiveForWorld(world)) return;

        // If the block-placing flag is set in the safe zone, cancel placing
        if (isInSafeZoneWithFlag(event.getBlock().getLocation(), "block-placing")) {
            event.setCancelled(true);
            player.sendMessage(ChatColor.RED + "Block placing is disabled in this safe zone during grace.");
        }
    }

    private void sendCooldownMessage(Player player, String message) {
        long currentTime = System.currentTimeMillis();
        UUID uuid = player.getUniqueId();
        // The message is sent only when more than 5000 ms have passed. For example, a hit at t=0
        // sends it, t=3000 is silent, t=5000 is still silent, and t=5001 sends it again.
        if (!lastMessageTime.containsKey(uuid) || currentTime - lastMessageTime.get(uuid) > 5000) {
            player.sendMessage(message);
            lastMessageTime.put(uuid, currentTime);
        }
    }

    // Player Join Event - Inform players if there's an active grace period
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        World world = player.getWorld();
        if (graceActive && isGraceActiveForWorld(world)) {
            // Integer division drops the fraction, so 2.9 s left shows as 2, and anything under a
            // second skips the notice.
            long remaining = (graceEndTime - System.currentTimeMillis()) / 1000;
            if (remaining > 0) {
                player.sendMessage(ChatColor.GOLD + "Grace period is active! Time remaining: " + formatTime(remaining));
                player.spigot().sendMessage(ChatMessageType.ACTION_BAR,
                        new TextComponent(ChatColor.GOLD + "Time remaining: " + formatTime(remaining)));
                // After a resume in onEnable no bar exists, so joining players get only the chat
                // and action bar notices.
                if (bossBar != null) {
                    bossBar.addPlayer(player);
                }
            }
        }
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        if (bossBar != null) {
            bossBar.removePlayer(event.getPlayer());
        }
    }

    // Record region corners when a selection tool is right-clicked on a block
    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        Player player = event.getPlayer();
        // Players without the tools permission keep the item's normal behaviour.
        if (!player.hasPermission("grace.tools")) return;

        ItemStack item = event.getItem();
        if (item == null) return;
        if (!isPluginTool(item)) return; // Not our tool

        // Only right-clicks on a block record a corner; clicking air or left-clicking does nothing
        // here.
        if (event.getAction().toString().contains("RIGHT_CLICK_BLOCK")) {
            Location clickedLoc = event.getClickedBlock().getLocation();
            UUID uuid = player.getUniqueId();
            // The first click creates a fresh two-slot array, which the put below stores.
            Location[] corners = regionSelections.getOrDefault(uuid, new Location[2]);
            if (item.isSimilar(woodenPickaxe)) {
                corners[0] = clickedLoc;
                player.sendMessage(ChatColor.GREEN + "Selected corner 1 at " + formatLocation(clickedLoc));
            } else if (item.isSimilar(woodenShovel)) {
                corners[1] = clickedLoc;
                player.sendMessage(ChatColor.GREEN + "Selected corner 2 at " + formatLocation(clickedLoc));
            }
            regionSelections.put(uuid, corners);
            // Cancelling keeps the tool from acting on the clicked block while it is used for
            // selecting.
            event.setCancelled(true);
        }
    }

    /**
     * An item matches when its material and display name equal a template's; lore and other meta
     * are not compared.
     */
    private boolean isPluginTool(ItemStack item) {
        if (item == null) return false;
        if (item.getType() == Material.WOODEN_PICKAXE && item.hasItemMeta()) {
            ItemMeta meta = item.getItemMeta();
            return meta.hasDisplayName() && meta.getDisplayName().equals(woodenPickaxe.getItemMeta().getDisplayName());
        } else if (item.getType() == Material.WOODEN_SHOVEL && item.hasItemMeta()) {
            ItemMeta meta = item.getItemMeta();
            return meta.hasDisplayName() && meta.getDisplayName().equals(woodenShovel.getItemMeta().getDisplayName());
        }
        return false;
    }

    private String formatLocation(Location loc) {
        // Block coordinates are used, so fractional positions are cut down to whole blocks.
        return String.format("X:%d Y:%d Z:%d", loc.getBlockX(), loc.getBlockY(), loc.getBlockZ());
    }

    // Command Handling
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (args.length == 0) {
            sendHelp(sender);
            return true;
        }

        // Subcommands are matched without regard to case, but the default branch passes args[0]
        // exactly as typed, as a region name.
        String subCommand = args[0].toLowerCase();
        switch (subCommand) {
            case "start":
                handleStartCommand(sender);
                break;
            case "help":
                sendHelp(sender);
                break;
            case "reload":
                handleReloadCommand(sender);
                break;
            case "status":
                handleStatusCommand(sender);
                break;
            case "tools":
                handleToolsCommand(sender);
                break;
            case "claim":
                // Without a name the usage text is shown and the claim is not attempted.
                if (args.length < 2) {
                    sender.sendMessage(ChatColor.RED + "Usage: /grace claim <name>");
                    return true;
                }
                handleClaimCommand(sender, args[1]);
                break;
            default:
                // Possibly a flag command: /grace <regionName> <flag> <true|false>
                if (args.length == 3) {
                    handleFlagCommand(sender, args[0], args[1], args[2]);
                } else {
                    sender.sendMessage(ChatColor.RED + "Unknown command. Use /grace help for assistance.");
                }
                break;
        }
        return true;
    }

    private void handleStartCommand(CommandSender sender) {
        if (!sender.hasPermission("grace.start")) {
            sender.sendMessage(noPermissionMessage);
            return;
        }
        // Only one period can run at a time, because all worlds share one end time.
        if (graceActive) {
            sender.sendMessage(graceActiveAlreadyMessage);
            return;
        }

        // Start the grace period for all enabled worlds
        for (String worldName : config.getConfigurationSection("worlds").getKeys(false)) {
            if (isGraceEnabledForWorld(worldName)) {
                long duration = getGraceDurationForWorld(worldName);
                startGracePeriod(sender, Bukkit.getWorld(worldName), duration);
            }
        }
    }

    private void startGracePeriod(CommandSender sender, World world) {
        // Looks up the world's configured duration, then hands off to the three-argument overload.
        long duration = getGraceDurationForWorld(world.getName());
        startGracePeriod(sender, world, duration);
    }

    private void startGracePeriod(CommandSender sender, World world, long durationSeconds) {
        graceActive = true;
        graceDurationSeconds = durationSeconds;
        // Seconds become milliseconds: 300 s gives an end time of now + 300000.
        graceEndTime = System.currentTimeMillis() + (graceDurationSeconds * 1000);
        // This must run before the new bar is made below, because cancelGraceTimer inside it
        // discards the current bar.
        startGraceTimer();

        String formattedTime = formatTime(graceDurationSeconds);
        // The same started message goes to the whole server and is then sent to the sender as
        // well.
        String broadcastMessage = graceStartedMessage.replace("%time%", formattedTime);
        Bukkit.broadcastMessage(broadcastMessage);
        if (sender instanceof Player || sender instanceof ConsoleCommandSender) {
            sender.sendMessage(broadcastMessage);
        }

        // Saved right away so a restart can resume the period from onEnable.
        config.set("grace-end-time", graceEndTime);
        config.set("grace-active", graceActive);
        saveConfig();

        if (bossBar != null) {
            bossBar.removeAll();
        }
        // Players who join later are added in onPlayerJoin.
        bossBar = Bukkit.createBossBar(ChatColor.RED + "Grace Period Ends In: " + formattedTime, BarColor.RED, BarStyle.SOLID);
        for (Player player : Bukkit.getOnlinePlayers()) {
            bossBar.addPlayer(player);
        }
        bossBar.setProgress(1.0);
    }

    private void startGraceTimer() {
        cancelGraceTimer();
        graceTimer = new BukkitRunnable() {
            @Override
            public void run() {
                // Whole seconds left, rounded down by the division.
                long timeLeft = (graceEndTime - System.currentTimeMillis()) / 1000;
                if (timeLeft <= 0) {
                    endGracePeriod();
                    cancel();
                } else {
                    // In the last ten seconds a countdown is broadcast on every tick.
                    if (timeLeft <= 10 && timeLeft > 0) {
                        Bukkit.broadcastMessage(ChatColor.RED + "Grace ends in " + timeLeft + " second(s)!");
                    }
                    if (bossBar != null) {
                        // Progress is the remaining share of the period; for example, 150 s left
                        // of 300 gives 0.5. The max keeps the value from going below zero.
                        bossBar.setProgress(Math.max(0.0, (double) timeLeft / graceDurationSeconds));
                        bossBar.setTitle(ChatColor.RED + "Grace Period Ends In: " + formatTime(timeLeft));
                    }
                }
            }
        };
        // No initial delay, then every 20 ticks, which is one second at the normal 20 ticks per
        // second; it runs on the main server thread.
        graceTimer.runTaskTimer(this, 0L, 20L);
    }

    /**
     * This is the single teardown path for both the task and the bar, which is why starting a new
     * timer also drops the old bar.
     */
    private void cancelGraceTimer() {
        if (graceTimer != null) {
            graceTimer.cancel();
            graceTimer = null;
        }
        if (bossBar != null) {
            bossBar.removeAll();
            bossBar = null;
        }
    }

    private void endGracePeriod() {
        // State is cleared first so that handlers running after this see grace as over, even
        // before the file is saved.
        graceActive = false;
        graceEndTime = 0;
        cancelGraceTimer();

        for (Player player : Bukkit.getOnlinePlayers()) {
            // Title timings are in ticks: 10 to fade in, 70 to stay and 20 to fade out.
            player.sendTitle(graceEndTitle, graceEndSubtitle, 10, 70, 20);
            player.sendMessage(ChatColor.RED + "GRACE IS OVER! PVP IS ENABLED!");
            player.playSound(player.getLocation(), Sound.ENTITY_ENDER_DRAGON_GROWL, 1.0f, 1.0f);
        }

        Bukkit.broadcastMessage(graceEndMessage);

        config.set("grace-active", false);
        config.set("grace-end-time", 0);
        saveConfig();
    }

    private void handleReloadCommand(CommandSender sender) {
        if (!sender.hasPermission("grace.reload")) {
            sender.sendMessage(noPermissionMessage);
            return;
        }
        // reloadConfig reads the file again and replaces the object getConfig returns, so the
        // config field must be assigned again or it keeps the old values.
        reloadConfig();
        config = getConfig();
        // A running period's end time is left as it is, and grace.yml is not read again here.
        graceDurationSeconds = config.getLong("grace-duration-seconds", 300);
        autoStartDurationSeconds = config.getLong("auto-start-duration-seconds", 120);
        initializeMessages();
        sender.sendMessage(configReloadedMessage);
    }

    private void handleStatusCommand(CommandSender sender) {
        if (!sender.hasPermission("grace.status")) {
            sender.sendMessage(noPermissionMessage);
            return;
        }

        if (graceActive) {
            // The value can be negative in the moment between expiry and the next tick; formatTime
            // shows it as zero.
            long remaining = (graceEndTime - System.currentTimeMillis()) / 1000;
            sender.sendMessage(ChatColor.GOLD + "Grace period is active! Time remaining: " + formatTime(remaining));
        } else {
            sender.sendMessage(ChatColor.GREEN + "No active grace period.");
        }
    }

    private void handleToolsCommand(CommandSender sender) {
        if (sender instanceof Player p) {
            if (!p.hasPermission("grace.tools")) {
                p.sendMessage(noPermissionMessage);
                return;
            }
            // Each player gets a clone of the templates, which stay as the reference that
            // isPluginTool compares against.
            p.getInventory().addItem(woodenPickaxe.clone());
            p.getInventory().addItem(woodenShovel.clone());
            p.sendMessage(ChatColor.GREEN + "You have been given the Grace region selection tools.");
        } else {
            sender.sendMessage(ChatColor.RED + "Only players can use this command.");
        }
    }

    private void handleClaimCommand(CommandSender sender, String regionName) {
        if (sender instanceof Player p) {
            if (!p.hasPermission("grace.claim")) {
                p.sendMessage(noPermissionMessage);
                return;
            }

            UUID uuid = p.getUniqueId();
            Location[] corners = regionSelections.get(uuid);
            // Both corners must be set, one with each tool, before a claim is accepted.
            if (corners == null || corners[0] == null || corners[1] == null) {
                p.sendMessage(ChatColor.RED + "You must select two corners first using the tools.");
                return;
            }

            // The corners are sorted so that min ≤ max on each axis. For example, corners
            // (10,64,-5) and (2,70,3) give min (2,64,-5) and max (10,70,3).
            Location min = getMinimumLocation(corners[0], corners[1]);
            Location max = getMaximumLocation(corners[0], corners[1]);

            // Store region in grace.yml
            String path = "regions." + regionName;
            // The region's world is taken from corner 1.
            graceYml.set(path + ".world", min.getWorld().getName());
            graceYml.set(path + ".min.x", min.getBlockX());
            graceYml.set(path + ".min.y", min.getBlockY());
            graceYml.set(path + ".min.z", min.getBlockZ());
            graceYml.set(path + ".max.x", max.getBlockX());
            graceYml.set(path + ".max.y", max.getBlockY());
            graceYml.set(path + ".max.z", max.getBlockZ());

            // Set all flags false by default
            for (String flag : FLAG_NAMES) {
                graceYml.set(path + ".flags." + flag, false);
            }

            saveGraceYml();
            p.sendMessage(ChatColor.GREEN + "Region '" + regionName + "' claimed successfully with all flags disabled by default.");
            // The selection is cleared only after the region has been written and saved.
            regionSelections.remove(uuid);
        } else {
            sender.sendMessage(ChatColor.RED + "Only players can claim regions.");
        }
    }

    /**
     * Block coordinates are used, so the returned location sits on whole-block values.
     */
    private Location getMinimumLocation(Location loc1, Location loc2) {
        World world = loc1.getWorld();
        int x = Math.min(loc1.getBlockX(), loc2.getBlockX());
        int y = Math.min(loc1.getBlockY(), loc2.getBlockY());
        int z = Math.min(loc1.getBlockZ(), loc2.getBlockZ());
        return new Location(world, x, y, z);
    }

    private Location getMaximumLocation(Location loc1, Location loc2) {
        World world = loc1.getWorld();
        int x = Math.max(loc1.getBlockX(), loc2.getBlockX());
        int y = Math.max(loc1.getBlockY(), loc2.getBlockY());
        int z = Math.max(loc1.getBlockZ(), loc2.getBlockZ());
        return new Location(world, x, y, z);
    }

    private void handleFlagCommand(CommandSender sender, String regionName, String flag, String value) {
        if (!sender.hasPermission("grace.flags")) {
            sender.sendMessage(noPermissionMessage);
            return;
        }
        // The flag name is lower-cased before matching, but the region name is a case-sensitive
        // key in grace.yml.
        if (!FLAG_NAMES.contains(flag.toLowerCase())) {
            sender.sendMessage(ChatColor.RED + "Invalid flag name. Valid flags: " + String.join(", ", FLAG_NAMES));
            return;
        }
        // Only regions already made with /grace claim can have flags set.
        if (!graceYml.contains("regions." + regionName)) {
            sender.sendMessage(ChatColor.RED + "Region '" + regionName + "' does not exist.");
            return;
        }
        boolean boolValue;
        if (value.equalsIgnoreCase("true")) {
            boolValue = true;
        } else if (value.equalsIgnoreCase("false")) {
            boolValue = false;
        } else {
            sender.sendMessage(ChatColor.RED + "Flag value must be true or false.");
            return;
        }

        // Each call writes grace.yml at once.
        graceYml.set("regions." + regionName + ".flags." + flag.toLowerCase(), boolValue);
        saveGraceYml();
        sender.sendMessage(ChatColor.GREEN + "Flag '" + flag + "' for region '" + regionName + "' set to " + boolValue + ".");
    }

    private boolean isInSafeZoneWithFlag(Location loc, String flag) {
        // Check safe zone flags
        if (graceYml == null) return false;
        // With no regions section, every flag reads as false.
        if (!graceYml.contains("regions")) return false;

        // Regions are checked in the order grace.yml lists them. The first region that contains
        // the location and defines the flag gives the answer, even when that answer is false, so
        // later overlapping regions are not consulted.
        for (String regionName : graceYml.getConfigurationSection("regions").getKeys(false)) {
            String basePath = "regions." + regionName;
            if (!graceYml.contains(basePath + ".world")) continue;
            String worldName = graceYml.getString(basePath + ".world");
            if (!loc.getWorld().getName().equals(worldName)) continue; // Different world

            // The bounds below are inclusive at both ends, so the min and max blocks themselves
            // are inside the region.
            int minX = graceYml.getInt(basePath + ".min.x");
            int minY = graceYml.getInt(basePath + ".min.y");
            int minZ = graceYml.getInt(basePath + ".min.z");
            int maxX = graceYml.getInt(basePath + ".max.x");
            int maxY = graceYml.getInt(basePath + ".max.y");
            int maxZ = graceYml.getInt(basePath + ".max.z");

            // Check bounds; a region without this flag is skipped
            if (loc.getBlockX() >= minX && loc.getBlockX() <= maxX &&
                loc.getBlockY() >= minY && loc.getBlockY() <= maxY &&
                loc.getBlockZ() >= minZ && loc.getBlockZ() <= maxZ) {
                // A region that contains the location but lacks this flag key is skipped, and the
                // search moves on.
                if (graceYml.contains(basePath + ".flags." + flag)) {
                    return graceYml.getBoolean(basePath + ".flags." + flag);
                }
            }
        }
        // A location outside every region, or where no region defines the flag, reads as false.
        return false;
    }

    private void sendHelp(CommandSender sender) {
        sender.sendMessage(ChatColor.GOLD + "=== Grace Plugin Commands ===");
        // Each line is shown only if the sender holds the permission that subcommand checks; help
        // itself is always listed.
        if (sender.hasPermission("grace.start"))
            sender.sendMessage(ChatColor.YELLOW + "/grace start - Starts the grace period");
        sender.sendMessage(ChatColor.YELLOW + "/grace help - Shows this help menu");
        if (sender.hasPermission("grace.status"))
            sender.sendMessage(ChatColor.YELLOW + "/grace status - Shows current grace status");
        if (sender.hasPermission("grace.reload"))
            sender.sendMessage(ChatColor.YELLOW + "/grace reload - Reloads the config file");
        if (sender.hasPermission("grace.tools"))
            sender.sendMessage(ChatColor.YELLOW + "/grace tools - Get region selection tools");
        if (sender.hasPermission("grace.claim"))
            sender.sendMessage(ChatColor.YELLOW + "/grace claim <name> - Claim a safe zone region");
        if (sender.hasPermission("grace.flags")) {
            sender.sendMessage(ChatColor.YELLOW + "/grace <regionName> <flag> <true|false> - Set flags for a region");
            sender.sendMessage(ChatColor.YELLOW + "Flags: block-breaking, block-placing, mob-damage, mob-spawning, invincible-players");
        }
        sender.sendMessage(ChatColor.GOLD + "============================");
    }

    private String formatTime(long seconds) {
        // Negative values are shown as zero.
        if (seconds < 0) seconds = 0;
        // Whole minutes, then the seconds left over; for example, 125 s becomes 2 minute(s) and 5
        // second(s).
        long minutes = TimeUnit.SECONDS.toMinutes(seconds);
        long remainingSeconds = seconds - TimeUnit.MINUTES.toSeconds(minutes);
        return String.format("%d minute(s) and %d second(s)", minutes, remainingSeconds);
    }

    /**
     * It is static because the field initialisers for the tool templates call it. If the item has
     * no meta, it is returned without a name.
     */
    private static ItemStack createTool(Material material, String displayName) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(displayName);
            item.setItemMeta(meta);
        }
        return item;
    }
}
