// Stand-in for the Minecraft server (Bukkit API), not the real server.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public abstract class JavaPlugin {
    private Server server;
    private File dataFolder;
    private Logger logger;
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private FileConfiguration config;

    // Reads plugin.yml as a server does and creates the main class; its data folder is plugins/<name>/
    public static JavaPlugin load(Server server, File pluginsFolder) throws ReflectiveOperationException {
        YamlConfiguration description;
        try (Reader reader = new InputStreamReader(resource("plugin.yml"), StandardCharsets.UTF_8)) {
            description = YamlConfiguration.loadConfiguration(reader);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        String name = description.getString("name");
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getString("main"), true, JavaPlugin.class.getClassLoader())
                .getDeclaredConstructor().newInstance();
        plugin.server = server;
        plugin.dataFolder = new File(pluginsFolder, name);
        // This is a plain named logger, while Bukkit's plugin logger puts the plug-in's name in
        // brackets before each message.
        plugin.logger = Logger.getLogger(name);
        ConfigurationSection commands = description.getConfigurationSection("commands");
        if (commands != null) {
            for (String command : commands.getKeys(false)) plugin.commands.put(command, new PluginCommand());
        }
        return plugin;
    }

    private static InputStream resource(String name) {
        InputStream in = JavaPlugin.class.getClassLoader().getResourceAsStream(name);
        if (in == null) throw new IllegalArgumentException("No resource " + name + " in the plug-in");
        return in;
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public Server getServer() {
        return server;
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public Logger getLogger() {
        return logger;
    }

    // Null for a command that plugin.yml does not declare
    public PluginCommand getCommand(String name) {
        return commands.get(name);
    }

    private File configFile() {
        return new File(dataFolder, "config.yml");
    }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    public void reloadConfig() {
        // Unlike Bukkit's reloadConfig, the config.yml inside the plug-in is not set as defaults,
        // so a key missing from the file gives the getter's own default.
        config = YamlConfiguration.loadConfiguration(configFile());
    }

    public void saveConfig() {
        try {
            getConfig().save(configFile());
        } catch (IOException e) {
            logger.severe("Could not save config.yml: " + e);
        }
    }

    public void saveDefaultConfig() {
        if (!configFile().exists()) saveResource("config.yml", false);
    }

    // Copies a resource of the plug-in into its data folder, keeping a file already there unless replace
    public void saveResource(String name, boolean replace) {
        File file = new File(dataFolder, name);
        // An existing file is kept without a word, where Bukkit logs a warning, and a failed copy
        // throws here while Bukkit logs it.
        if (file.exists() && !replace) return;
        try (InputStream in = resource(name)) {
            file.getParentFile().mkdirs();
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
