/*
 * Enforces territory rules by cancelling or trimming Bukkit events at HIGHEST priority. Each
 * handler asks the territory manager for the territory at the affected block or destination, and
 * where there is none it restricts nothing. Player actions are allowed for anyone canAccess
 * accepts. Entry, ignition and clicks on containers, doors and redstone are also opened to others
 * by a matching flag. Liquid flow, pistons, explosions, endermen and burning depend only on flags.
 * Every cancelled player action also sends that player a red message.
 */
package com.zenrevia.listeners;

import com.zenrevia.ZenreVia;
import com.zenrevia.models.Territory;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockBurnEvent;
import org.bukkit.event.block.BlockFromToEvent;
import org.bukkit.event.block.BlockIgniteEvent;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockPistonRetractEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityChangeBlockEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.player.PlayerBucketEmptyEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;

public class ProtectionListener implements Listener {

    private final ZenreVia plugin;

    public ProtectionListener(ZenreVia plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        Location to = event.getTo();

        // Runs on every move event, including pure head rotation, and checks only entering: a move
        // that starts inside the same territory passes, so a player already inside can walk out.
        Territory territory = plugin.getTerritoryManager().getTerritoryAt(to);
        if (territory != null) {
            // Entry is refused only when the player lacks access, the "enter" flag is off and the
            // move starts outside. The player is teleported back to the origin in addition to the
            // cancel.
            if (!territory.canAccess(player) && !territory.getFlag("enter")
                    && territory != plugin.getTerritoryManager().getTerritoryAt(event.getFrom())) {
                player.teleport(event.getFrom());
                player.sendMessage(ChatColor.RED + "❌ You cannot enter this territory! (entry denied)");
                event.setCancelled(true);
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onBlockBreak(BlockBreakEvent event) {
        Player player = event.getPlayer();
        Territory territory = plugin.getTerritoryManager().getTerritoryAt(event.getBlock().getLocation());

        // Only canAccess decides breaking; no flag opens it to other players.
        if (territory != null && !territory.canAccess(player)) {
            event.setCancelled(true);
            player.sendMessage(ChatColor.RED + "❌ You cannot break blocks on someone else's territory!");
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onBlockPlace(BlockPlaceEvent event) {
        Player player = event.getPlayer();
        Territory territory = plugin.getTerritoryManager().getTerritoryAt(event.getBlock().getLocation());

        // As with breaking, placing is allowed to others by no flag, only through canAccess.
        if (territory != null && !territory.canAccess(player)) {
            event.setCancelled(true);
            player.sendMessage(ChatColor.RED + "❌ You cannot place blocks on someone else's territory!");
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onBucketEmpty(PlayerBucketEmptyEvent event) {
        Player player = event.getPlayer();
        // The liquid lands in the block next to the clicked face, so that block decides the
        // territory. For example, clicking the top face of a block at y=64 checks y=65.
        Block block = event.getBlockClicked().getRelative(event.getBlockFace());
        Territory territory = plugin.getTerritoryManager().getTerritoryAt(block.getLocation());

        if (territory != null && !territory.canAccess(player)) {
            event.setCancelled(true);
            player.sendMessage(ChatColor.RED + "❌ You cannot pour liquids on someone else's territory!");
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onBlockFromTo(BlockFromToEvent event) {
        Block toBlock = event.getToBlock();
        // Only the destination block is checked, so flow is judged by where the liquid arrives.
        // Liquid coming from outside into a territory with the matching flag off is stopped at its
        // edge, while flow leaving a territory is never blocked here.
        Territory territory = plugin.getTerritoryManager().getTerritoryAt(toBlock.getLocation());

        if (territory != null) {
            Material fromType = event.getBlock().getType();
            // Each liquid is let in by its own flag: "lava" for lava, "water" for water.
            if ((fromType == Material.LAVA && !territory.getFlag("lava"))
                    || (fromType == Material.WATER && !territory.getFlag("water"))) {
                event.setCancelled(true);
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onBlockPistonExtend(BlockPistonExtendEvent event) {
        // Only moved blocks are checked, where they stand and where they are pushed to, not the
        // piston itself. One protected block cancels the whole push, and an empty block list never
        // cancels.
        for (Block block : event.getBlocks()) {
            Territory territory = plugin.getTerritoryManager().getTerritoryAt(block.getLocation());
            // getRelative with the push direction gives each block's landing spot. For example, a
            // block at x=10 pushed east lands at x=11, and either spot lying in a territory with
            // piston off cancels the push.
            Territory target = plugin.getTerritoryManager().getTerritoryAt(block.getRelative(event.getDirection()).getLocation());
            if ((territory != null && !territory.getFlag("piston")) || (target != null && !target.getFlag("piston"))) {
                event.setCancelled(true);
                return;
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onBlockPistonRetract(BlockPistonRetractEvent event) {
        // Retraction applies the same rule, using the event's direction for each pulled block's
        // destination. A retract that moves no blocks has an empty list and is never cancelled.
        for (Block block : event.getBlocks()) {
            Territory territory = plugin.getTerritoryManager().getTerritoryAt(block.getLocation());
            Territory target = plugin.getTerritoryManager().getTerritoryAt(block.getRelative(event.getDirection()).getLocation());
            if ((territory != null && !territory.getFlag("piston")) || (target != null && !target.getFlag("piston"))) {
                event.setCancelled(true);
                return;
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onEntityExplode(EntityExplodeEvent event) {
        // Protected blocks are removed from the blast list instead of cancelling the event. The
        // explosion still happens and still destroys unprotected blocks, including those in
        // territories whose explosions flag is on.
        event.blockList().removeIf(block -> {
            Territory territory = plugin.getTerritoryManager().getTerritoryAt(block.getLocation());
            return territory != null && !territory.getFlag("explosions");
        });
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onEntityChangeBlock(EntityChangeBlockEvent event) {
        // Matched by the entity type name containing ENDERMAN, so no other entity that changes a
        // block is checked here.
        if (event.getEntityType().name().contains("ENDERMAN")) {
            Territory territory = plugin.getTerritoryManager().getTerritoryAt(event.getBlock().getLocation());
            if (territory != null && !territory.getFlag("enderman")) {
                event.setCancelled(true);
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onBlockBurn(BlockBurnEvent event) {
        Territory territory = plugin.getTerritoryManager().getTerritoryAt(event.getBlock().getLocation());
        // The fire flag governs both spreading burn here and player ignition below.
        if (territory != null && !territory.getFlag("fire")) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onBlockIgnite(BlockIgniteEvent event) {
        // Only ignition with a player attached is checked; causes with no player skip this handler
        // entirely.
        if (event.getPlayer() != null) {
            Territory territory = plugin.getTerritoryManager().getTerritoryAt(event.getBlock().getLocation());
            // Unlike burning, a player whom canAccess accepts may ignite even when fire is off;
            // all three conditions must hold to cancel.
            if (territory != null && !territory.canAccess(event.getPlayer())
                    && !territory.getFlag("fire")) {
                event.setCancelled(true);
                event.getPlayer().sendMessage(ChatColor.RED + "❌ You cannot ignite fire here!");
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerInteract(PlayerInteractEvent event) {
        Player player = event.getPlayer();
        // Clicks with no block are ignored. The action is never checked, so left clicks, right
        // clicks and physical triggers on a block all go through the checks.
        if (event.getClickedBlock() == null) return;

        Territory territory = plugin.getTerritoryManager().getTerritoryAt(event.getClickedBlock().getLocation());
        if (territory == null || territory.canAccess(player)) return;

        Material type = event.getClickedBlock().getType();

        // Categories are tested in this order and the first match wins; blocks in none of them are
        // not restricted by this handler.
        if (isChest(type)) {
            if (!territory.getFlag("chest")) {
                event.setCancelled(true);
                player.sendMessage(ChatColor.RED + "❌ You cannot open chests on someone else's territory!");
            }
        } else if (isDoor(type)) {
            if (!territory.getFlag("door")) {
                event.setCancelled(true);
                player.sendMessage(ChatColor.RED + "❌ You cannot open doors on someone else's territory!");
            }
        } else if (isRedstone(type)) {
            if (!territory.getFlag("redstone")) {
                event.setCancelled(true);
                player.sendMessage(ChatColor.RED + "❌ You cannot use redstone on someone else's territory!");
            }
        }
    }

    /**
     * Matches on substrings of the material name, so whole families count, such as every shulker
     * box colour or BLAST_FURNACE. TRAPPED_CHEST is already covered by the CHEST substring.
     */
    private boolean isChest(Material material) {
        return material.name().contains("CHEST") ||
               material.name().contains("BARREL") ||
               material.name().contains("SHULKER") ||
               material.name().contains("FURNACE") ||
               material.name().contains("HOPPER") ||
               material.name().contains("DISPENSER") ||
               material.name().contains("DROPPER") ||
               material == Material.TRAPPED_CHEST;
    }

    /**
     * FENCE_GATE and TRAPDOOR names already contain GATE or DOOR, so the first two tests alone
     * decide the result.
     */
    private boolean isDoor(Material material) {
        return material.name().contains("DOOR") ||
               material.name().contains("GATE") ||
               material.name().contains("FENCE_GATE") ||
               material.name().contains("TRAPDOOR");
    }

    /**
     * Because the interact handler ignores the action, stepping on a pressure plate is also judged
     * by the redstone flag; Bukkit reports that as a physical interaction with the plate.
     */
    private boolean isRedstone(Material material) {
        return material.name().contains("LEVER") ||
               material.name().contains("BUTTON") ||
               material.name().contains("PRESSURE_PLATE") ||
               material.name().contains("REPEATER") ||
               material.name().contains("COMPARATOR");
    }
}
