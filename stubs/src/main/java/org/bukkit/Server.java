// Stand-in for the Bukkit API, written for ZenreVia's build and the stand-in server; not the real library.
package org.bukkit;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * The server's state: worlds, players, plugins and scheduler. Everything it prints goes to one sink.
 */
public class Server {
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final Map<String, Player> online = new LinkedHashMap<>();
    private final Map<UUID, OfflinePlayer> known = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Consumer<String> out;

    public Server(Consumer<String> out, String... worldNames) {
        this.out = out;
        for (String name : worldNames) {
            worlds.put(name, new World(name));
        }
    }

    public void print(String line) { out.accept(line); }
    public PluginManager getPluginManager() { return pluginManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public World getWorld(String name) { return worlds.get(name); }
    /**
     * The live map view is returned and can be changed through it, unlike the unmodifiable
     * collection Bukkit returns.
     */
    public Collection<Player> getOnlinePlayers() { return online.values(); }
    public PluginCommand getPluginCommand(String name) { return commands.get(name.toLowerCase()); }
    public void addCommand(PluginCommand command) { commands.put(command.getName().toLowerCase(), command); }

    /**
     * Only an exact name, in any case, matches here; Bukkit also falls back to the online player
     * whose name begins with the given text.
     */
    public Player getPlayer(String name) {
        for (Player player : online.values()) {
            if (player.getName().equalsIgnoreCase(name)) return player;
        }
        return null;
    }

    /** A player never seen on this server has no name. */
    public OfflinePlayer getOfflinePlayer(UUID uuid) {
        OfflinePlayer player = known.get(uuid);
        return player != null ? player : new OfflinePlayer(uuid, null);
    }

    public void addPlayer(Player player) {
        online.put(player.getName().toLowerCase(), player);
        known.put(player.getUniqueId(), player);
    }

    public void removePlayer(Player player) { online.remove(player.getName().toLowerCase()); }
}
