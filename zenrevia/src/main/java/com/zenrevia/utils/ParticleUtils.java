/*
 * Outlines a selected cuboid for one player by tracing its twelve edges with flame particles.
 * drawSelection works out the eight corners and passes each edge to drawLine, which spaces points
 * evenly between two coordinates.
 */
package com.zenrevia.utils;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.entity.Player;

public class ParticleUtils {

    public static void drawSelection(Player player, Location min, Location max) {
        // The world comes from min alone, so max is assumed to be in the same world.
        World world = min.getWorld();
        double minX = min.getX();
        double minY = min.getY();
        double minZ = min.getZ();
        // One is added so the outline wraps the far faces of the max block. Min (0,64,0) with max
        // (2,64,2) draws x and z from 0 to 3 and y from 64 to 65.
        double maxX = max.getX() + 1;
        double maxY = max.getY() + 1;
        double maxZ = max.getZ() + 1;

        // Нижня площина
        drawLine(player, world, minX, minY, minZ, maxX, minY, minZ);
        drawLine(player, world, minX, minY, minZ, minX, minY, maxZ);
        drawLine(player, world, maxX, minY, minZ, maxX, minY, maxZ);
        drawLine(player, world, minX, minY, maxZ, maxX, minY, maxZ);

        // Верхня площина
        drawLine(player, world, minX, maxY, minZ, maxX, maxY, minZ);
        drawLine(player, world, minX, maxY, minZ, minX, maxY, maxZ);
        drawLine(player, world, maxX, maxY, minZ, maxX, maxY, maxZ);
        drawLine(player, world, minX, maxY, maxZ, maxX, maxY, maxZ);

        // Вертикальні лінії
        drawLine(player, world, minX, minY, minZ, minX, maxY, minZ);
        drawLine(player, world, maxX, minY, minZ, maxX, maxY, minZ);
        drawLine(player, world, minX, minY, maxZ, minX, maxY, maxZ);
        drawLine(player, world, maxX, minY, maxZ, maxX, maxY, maxZ);
    }

    private static void drawLine(Player player, World world, double x1, double y1, double z1,
                                 double x2, double y2, double z2) {
        // About three points per block of length: an edge 3 long gives 9 steps and 10 points. The
        // floor of 1 keeps the ratio from dividing by zero when both ends match.
        double steps = Math.max(1, Math.sqrt(Math.pow(x2 - x1, 2) + Math.pow(y2 - y1, 2) + Math.pow(z2 - z1, 2)) * 3);
        for (double i = 0; i <= steps; i++) {
            double ratio = i / steps;
            double x = x1 + ratio * (x2 - x1);
            double y = y1 + ratio * (y2 - y1);
            double z = z1 + ratio * (z2 - z1);
            Location loc = new Location(world, x, y, z);
            // Player.spawnParticle shows the particle only to this player, so others do not see
            // the outline.
            player.spawnParticle(Particle.FLAME, loc, 0, 0, 0, 0, 0.05);
        }
    }
}
