// Stand-in for the Minecraft server (Bukkit API), not the real server.
package org.bukkit.command;

// A command that a plug-in declares in its plugin.yml
public class PluginCommand extends Command {
    private CommandExecutor executor;

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    /**
     * A false result sends no usage text, unlike Bukkit.
     */
    public boolean execute(CommandSender sender, String label, String[] args) {
        return executor != null && executor.onCommand(sender, this, label, args);
    }
}
