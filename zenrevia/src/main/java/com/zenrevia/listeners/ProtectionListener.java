/*
 * Enforces territory protection by cancelling or trimming Bukkit events at HIGHEST priority. Each
 * handler asks the TerritoryManager for the territory at the relevant location. Player actions
 * such as breaking, placing, emptying buckets, entering, igniting and interacting are judged by
 * Territory.canAccess, sometimes together with a flag. Environmental actions such as liquid flow,
 * pistons, explosions, endermen and burning are judged by a named flag alone. A location outside
 * every territory is never restricted. Denials aimed at a player also send a localized message
 * whose key begins with "protection.".
 */
package com.zenrevia.listeners;

import com.zenrevia.ZenreVia;
import com.zenrevia.models.Territory;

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

        // Only entering is checked: a move that starts inside the same territory passes, so a
        // player already inside can walk out. The event also fires for head rotation, so the
        // destination lookup runs very often; the origin is looked up only for a refusal.
        Territory territory = plugin.getTerritoryManager().getTerritoryAt(to);
        if (territory != null) {
            if (!territory.canAccess(player)) {
                // Players without access are kept out when the "enter" flag is off
                if (!territory.getFlag("enter") && territory != plugin.getTerritoryManager().getTerritoryAt(event.getFrom())) {
                    // The teleport to the origin and the cancellation both keep the player at the
                    // previous position. A player who has access, or a territory whose "enter"
                    // flag is on, lets the move through untouched.
                    player.teleport(event.getFrom());
                    player.sendMessage(plugin.getLangManager().getMessage(player, "protection.enter-denied"));
                    event.setCancelled(true);
                }
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onBlockBreak(BlockBreakEvent event) {
        Player player = event.getPlayer();
        Location location = event.getBlock().getLocation();

        Territory territory = plugin.getTerritoryManager().getTerritoryAt(location);
        // Breaking is judged by access alone; no flag can allow it for outsiders.
        if (territory != null && !territory.canAccess(player)) {
            event.setCancelled(true);
            player.sendMessage(plugin.getLangManager().getMessage(player, "protection.break-denied"));
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onBlockPlace(BlockPlaceEvent event) {
        Player player = event.getPlayer();
        Location location = event.getBlock().getLocation();

        Territory territory = plugin.getTerritoryManager().getTerritoryAt(location);
        // Placing follows the same access-only rule as breaking, using the placed block's
        // location.
        if (territory != null && !territory.canAccess(player)) {
            event.setCancelled(true);
            player.sendMessage(plugin.getLangManager().getMessage(player, "protection.place-denied"));
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onBucketEmpty(PlayerBucketEmptyEvent event) {
        Player player = event.getPlayer();
        Block block = event.getBlockClicked();
        // The liquid goes into the neighbour on the clicked face, so that block's location is
        // checked. For example, clicking the top of a block at y=64 checks the block at y=65.
        Block relative = block.getRelative(event.getBlockFace());
        Location location = relative.getLocation();

        Territory territory = plugin.getTerritoryManager().getTerritoryAt(location);
        if (territory != null && !territory.canAccess(player)) {
            event.setCancelled(true);
            player.sendMessage(plugin.getLangManager().getMessage(player, "protection.bucket-denied"));
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onBlockFromTo(BlockFromToEvent event) {
         // Prevent lava/water flowing into territory
         Block toBlock = event.getToBlock();
         Territory territory = plugin.getTerritoryManager().getTerritoryAt(toBlock.getLocation());

         // Only the destination block is checked.
         if (territory != null) {
             // The liquid type comes from the source block, and only Material.LAVA and
             // Material.WATER are tested. Flow that stays inside one territory is also stopped
             // when the matching flag is off.
             Material type = event.getBlock().getType();
             // Each liquid is let in by its own flag: "lava" for lava, "water" for water
             if ((type == Material.LAVA && !territory.getFlag("lava"))
                     || (type == Material.WATER && !territory.getFlag("water"))) {
                 event.setCancelled(true);
             }
         }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onBlockPistonExtend(BlockPistonExtendEvent event) {
        // One moved block inside a territory with "piston" off, where it stands or where it is pushed
        // to, cancels the whole push. The piston's own block is not checked.
        for (Block block : event.getBlocks()) {
            Territory territory = plugin.getTerritoryManager().getTerritoryAt(block.getLocation());
            // The block's next position is its neighbour one step in the piston's direction.
            Territory target = plugin.getTerritoryManager().getTerritoryAt(block.getRelative(event.getDirection()).getLocation());
            // Both positions are tested, so a push that moves blocks out of a protected territory
            // or into one is refused.
            if ((territory != null && !territory.getFlag("piston")) || (target != null && !target.getFlag("piston"))) {
                event.setCancelled(true);
                return;
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onBlockPistonRetract(BlockPistonRetractEvent event) {
        // Same rule as extension: any pulled block inside a territory with "piston" off, where it
        // stands or where it is pulled to, cancels the retraction.
        for (Block block : event.getBlocks()) {
            Territory territory = plugin.getTerritoryManager().getTerritoryAt(block.getLocation());
            // The pull destination is taken as the neighbour in the event's direction, in the same
            // way as for extension.
            Territory target = plugin.getTerritoryManager().getTerritoryAt(block.getRelative(event.getDirection()).getLocation());
            if ((territory != null && !territory.getFlag("piston")) || (target != null && !target.getFlag("piston"))) {
                event.setCancelled(true);
                return;
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onEntityExplode(EntityExplodeEvent event) {
        // Protected blocks are removed from the explosion's block list instead of cancelling the
        // event. The explosion still happens, and blocks outside territories, or in territories
        // with "explosions" on, still break.
        event.blockList().removeIf(block -> {
            Territory territory = plugin.getTerritoryManager().getTerritoryAt(block.getLocation());
            return territory != null && !territory.getFlag("explosions");
        });
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onEntityChangeBlock(EntityChangeBlockEvent event) {
        // Handle Enderman picking up blocks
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
        // Burning has no player, so only the "fire" flag decides.
        if (territory != null && !territory.getFlag("fire")) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onBlockIgnite(BlockIgniteEvent event) {
        // Only player-caused ignition is checked here
        if (event.getPlayer() != null) {
            Territory territory = plugin.getTerritoryManager().getTerritoryAt(event.getBlock().getLocation());
            // Players with access may always ignite. Others are refused only while "fire" is off,
            // so turning "fire" on lets outsiders light fires too.
            if (territory != null && !territory.canAccess(event.getPlayer())) {
                if (!territory.getFlag("fire")) {
                    event.setCancelled(true);
                    event.getPlayer().sendMessage(plugin.getLangManager().getMessage(event.getPlayer(), "protection.ignite-denied"));
                }
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerInteract(PlayerInteractEvent event) {
        Player player = event.getPlayer();
        // Clicks on air have no block to protect and pass through.
        if (event.getClickedBlock() == null) return;

        Location location = event.getClickedBlock().getLocation();
        Territory territory = plugin.getTerritoryManager().getTerritoryAt(location);
        
        if (territory != null && !territory.canAccess(player)) {
            // The categories are tried in order: container, door, redstone, and the first match
            // decides. Blocks in no category are not restricted here even for players without
            // access.
            Material type = event.getClickedBlock().getType();
            
            // Check for containers
            if (isContainer(type)) {
                if (!territory.getFlag("chest")) {
                    event.setCancelled(true);
                    player.sendMessage(plugin.getLangManager().getMessage(player, "protection.container-denied"));
                }
            }
            // Check for doors/trapdoors
            else if (isDoor(type)) {
                if (!territory.getFlag("door")) {
                    event.setCancelled(true);
                    player.sendMessage(plugin.getLangManager().getMessage(player, "protection.door-denied"));
                }
            }
            // Check for redstone components
            else if (isRedstone(type)) {
                if (!territory.getFlag("redstone")) {
                    event.setCancelled(true);
                    player.sendMessage(plugin.getLangManager().getMessage(player, "protection.redstone-denied"));
                }
            }
        }
    }

    /**
     * Matching uses substrings of the enum name. For example, BLAST_FURNACE, ENDER_CHEST and
     * SHULKER_BOX all count as containers.
     */
    private boolean isContainer(Material type) {
        return type.name().contains("CHEST") ||
               type.name().contains("BARREL") ||
               type.name().contains("SHULKER") ||
               type.name().contains("FURNACE") ||
               type.name().contains("HOPPER") ||
               type.name().contains("DISPENSER") ||
               type.name().contains("DROPPER") ||
               type == Material.TRAPPED_CHEST ||
               type.name().contains("CRATE") ||
               type.name().contains("CHEST") && type.name().contains("MINECART");
    }
    
    /**
     * Substring matching means names such as IRON_DOOR, OAK_TRAPDOOR and OAK_FENCE_GATE all count
     * as doors.
     */
    private boolean isDoor(Material type) {
        return type.name().contains("DOOR") ||
               type.name().contains("GATE") ||
               type.name().contains("FENCE_GATE") ||
               type.name().contains("TRAPDOOR");
    }
    
    /**
     * Only these five name fragments count, such as STONE_BUTTON or OAK_PRESSURE_PLATE. Other
     * redstone blocks are treated as plain blocks.
     */
    private boolean isRedstone(Material type) {
        return type.name().contains("LEVER") ||
               type.name().contains("BUTTON") ||
               type.name().contains("PRESSURE_PLATE") ||
               type.name().contains("REPEATER") ||
               type.name().contains("COMPARATOR");
    }
}
