// Stand-in for the Minecraft server (Bukkit API), not the real server.
package org.bukkit.event;

// An event keeps its cancelled flag for the code that fired it to read
public abstract class Event {
    private boolean cancelled;

    /**
     * Any event here can be cancelled, while in Bukkit only events that implement Cancellable have
     * this flag.
     */
    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
