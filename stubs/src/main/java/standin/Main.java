// Stand-in for the Minecraft server, not the real server: its console. It starts the server in a working
// folder, loads and enables the plug-in, ticks 20 times a second and reads console lines from standard input.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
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

public final class Main {
    private final Server server;
    private final Map<String, Entity> creatures = new HashMap<>();

    private Main(Server server) {
        this.server = server;
    }

    // Usage: Main [working folder], "run" by default. "stop" or the end of input stops the server.
    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %5$s%n");
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            try {
                for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) lines.add(line);
            } catch (IOException e) {
                System.out.println("Could not read the console: " + e);
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();

        Server server = new Server(new File(args.length > 0 ? args[0] : "run"));
        server.loadPlugin();
        Main console = new Main(server);
        // Each line is handled on this thread, between two ticks
        long nextTick = System.currentTimeMillis();
        while (true) {
            String line = lines.poll(Math.max(0, nextTick - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
            if (line == null) {
                // A tick here only runs the scheduler's timers, while the server's own work in a
                // tick, such as moving creatures, does not happen.
                server.getScheduler().tick();
                nextTick += 50;
            } else if (line.trim().equals("stop")) {
                break;
            } else {
                console.handle(line.trim());
            }
        }
        server.stop();
    }

    private void handle(String line) {
        String[] w = line.split("\\s+");
        try {
            switch (w[0]) {
                case "" -> { }
                case "join" -> join(w);
                case "quit" -> {
                    Player player = player(w[1]);
                    if (player != null) server.quit(player);
                }
                case "as" -> {
                    Player player = player(w[1]);
                    if (player != null) server.dispatchCommand(player, line.split("\\s+", 3)[2]);
                }
                case "tp" -> {
                    Entity entity = entity(w[1]);
                    Location location = entity == null ? null : location(w, 2);
                    if (location != null) entity.teleport(location);
                }
                case "spawn" -> spawn(line, w);
                case "hit" -> {
                    Entity attacker = entity(w[1]);
                    Entity victim = attacker == null ? null : entity(w[2]);
                    if (victim != null) fire(line, new EntityDamageByEntityEvent(attacker, victim));
                }
                case "hurt" -> {
                    Entity entity = entity(w[1]);
                    if (entity != null) fire(line, new EntityDamageEvent(entity));
                }
                case "break", "place" -> {
                    Player player = player(w[1]);
                    if (player == null) return;
                    Block block = new Block(new Location(player.getWorld(), num(w[2]), num(w[3]), num(w[4])));
                    fire(line, w[0].equals("break") ? new BlockBreakEvent(block, player) : new BlockPlaceEvent(block, player));
                }
                case "click" -> {
                    Player player = player(w[1]);
                    if (player == null) return;
                    Block block = new Block(new Location(player.getWorld(), num(w[3]), num(w[4]), num(w[5])));
                    // The item comes from the slot named on the line, not from the player's hand
                    // as on the server, and the action is always a right click on a block.
                    fire(line, new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK,
                            player.getInventory().getItem(Integer.parseInt(w[2])), block));
                }
                default -> server.dispatchCommand(server.getConsoleSender(), line);
            }
        } catch (RuntimeException e) {
            // A mistyped line or a failing plug-in leaves the server running
            System.out.println("Could not run \"" + line + "\": " + e);
        }
    }

    // join <player> [op | <permission>,<permission>...]: the player joins in world at 0 64 0
    private void join(String[] w) {
        if (server.getPlayer(w[1]) != null) {
            System.out.println(w[1] + " is already online");
            return;
        }
        boolean op = w.length > 2 && w[2].equals("op");
        HashSet<String> permissions = new HashSet<>(w.length > 2 && !op ? Arrays.asList(w[2].split(",")) : List.of());
        server.join(new Player(w[1], new Location(server.getWorld("world"), 0, 64, 0), op, permissions));
    }

    // spawn <name> zombie|wolf [<owner>] <world> <x> <y> <z>: a cancelled spawn leaves no creature
    private void spawn(String line, String[] w) {
        Player owner = w.length > 7 ? player(w[3]) : null;
        if (w.length > 7 && owner == null) return;
        Location location = location(w, w.length - 4);
        if (location == null) return;
        Entity creature;
        switch (w[2]) {
            case "zombie" -> creature = new Monster(w[1], location);
            case "wolf" -> creature = new Wolf(w[1], location, owner);
            default -> {
                System.out.println("No creature " + w[2] + ": zombie or wolf");
                return;
            }
        }
        if (!fire(line, new CreatureSpawnEvent(creature))) creatures.put(w[1], creature);
    }

    // Fires the event, prints whether it was cancelled and returns that
    private boolean fire(String line, Event event) {
        // Only the outcome is reported. Unlike on the server, an allowed break, place, hit, hurt
        // or click changes nothing in the world, and only an allowed spawn is kept, by the caller.
        server.getPluginManager().callEvent(event);
        System.out.println(line + ": " + (event.isCancelled() ? "cancelled" : "allowed"));
        return event.isCancelled();
    }

    private Player player(String name) {
        Player player = server.getPlayer(name);
        if (player == null) System.out.println(name + " is not online");
        return player;
    }

    private Entity entity(String name) {
        Entity entity = server.getPlayer(name) != null ? server.getPlayer(name) : creatures.get(name);
        if (entity == null) System.out.println(name + " is not online or not spawned");
        return entity;
    }

    // <world> <x> <y> <z> from word i on
    private Location location(String[] w, int i) {
        World world = server.getWorld(w[i]);
        if (world == null) System.out.println("No world " + w[i]);
        return world == null ? null : new Location(world, num(w[i + 1]), num(w[i + 2]), num(w[i + 3]));
    }

    private static double num(String word) {
        return Double.parseDouble(word);
    }
}
