// Stand-in for the Bukkit API, written for ZenreVia's build and the stand-in server; not the real library.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Particle;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

/**
 * An online player. Chat goes to the server's output as "[NAME] text" with colours stripped;
 * particles are only counted, with the box they span.
 */
public class Player extends OfflinePlayer implements CommandSender {
    private final boolean op;
    private final PlayerInventory inventory;
    private Location location;
    private int particles;
    private double[] particleBox;

    public Player(UUID uuid, String name, boolean op, Location location) {
        super(uuid, name);
        this.op = op;
        this.location = location;
        this.inventory = new PlayerInventory(this);
    }

    @Override
    public void sendMessage(String message) {
        Bukkit.getServer().print("[" + getName() + "] " + ChatColor.stripColor(message));
    }

    /** Operators hold every permission, others none. */
    public boolean hasPermission(String permission) { return op; }
    public Location getLocation() { return location; }
    public PlayerInventory getInventory() { return inventory; }

    public boolean teleport(Location to) {
        location = to;
        return true;
    }

    public void spawnParticle(Particle particle, Location loc, int count,
                              double offsetX, double offsetY, double offsetZ, double extra) {
        double[] at = {loc.getX(), loc.getY(), loc.getZ()};
        if (particles++ == 0) {
            particleBox = new double[] {at[0], at[1], at[2], at[0], at[1], at[2]};
        }
        for (int i = 0; i < 3; i++) {
            particleBox[i] = Math.min(particleBox[i], at[i]);
            particleBox[i + 3] = Math.max(particleBox[i + 3], at[i]);
        }
    }

    /** How many particles were shown since the last call, and the box they span; then starts again. */
    public String takeParticles() {
        String text = particles + (particles == 0 ? "" : String.format(" from %s %s %s to %s %s %s",
                particleBox[0], particleBox[1], particleBox[2], particleBox[3], particleBox[4], particleBox[5]));
        particles = 0;
        return text;
    }
}
