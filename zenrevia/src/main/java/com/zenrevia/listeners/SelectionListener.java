/*
 * Turns clicks with a named wooden axe into selection corners and draws particle outlines. Each
 * click updates the player's Selection, which the TerritoryManager stores. Once both corners
 * exist, a repeating task per player redraws the current selection every 10 ticks. A second task
 * map draws a territory's outline until that task is replaced or stopped, the player goes offline,
 * or the territory can no longer be found by name. Quitting cancels both of the player's tasks and
 * removes their selection.
 */
package com.zenrevia.listeners;

import com.zenrevia.ZenreVia;
import com.zenrevia.models.Selection;
import com.zenrevia.models.Territory;
import com.zenrevia.utils.ParticleUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;

public class SelectionListener implements Listener {

    private final ZenreVia plugin;
    /**
     * At most one selection-outline task per player UUID. showParticles cancels the old task
     * before storing a new one.
     */
    private final Map<UUID, BukkitRunnable> particleTasks = new HashMap<UUID, BukkitRunnable>();
    /**
     * Kept apart from particleTasks so a territory outline and a selection outline can run at the
     * same time.
     */
    private final Map<UUID, BukkitRunnable> territoryParticleTasks = new HashMap<UUID, BukkitRunnable>();

    public SelectionListener(ZenreVia plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        Player player = event.getPlayer();
        ItemStack item = player.getInventory().getItemInMainHand();

        if (item.getType() != Material.WOODEN_AXE) return;
        if (!item.hasItemMeta()) return;
        if (!item.getItemMeta().hasDisplayName()) return;
        // The wand is recognized by its material and by a display name that contains "ZenreVia
        // Wand". Any wooden axe renamed to include that text qualifies, even with color codes
        // around it.
        if (!item.getItemMeta().getDisplayName().contains("ZenreVia Wand")) return;

        // Cancelling before the clicked-block check stops the axe's normal action for every wand
        // click, including clicks on air.
        event.setCancelled(true);

        if (event.getClickedBlock() == null) return;
        // The event fires once for each hand, and both are cancelled; only the main hand's click
        // sets a position.
        if (event.getHand() != EquipmentSlot.HAND) return;

        Selection selection = plugin.getTerritoryManager().getSelection(player.getUniqueId());
        // Created on demand and stored in the manager, so later clicks and the particle task work
        // on the same object.
        if (selection == null) {
            selection = new Selection();
            plugin.getTerritoryManager().setSelection(player.getUniqueId(), selection);
        }

        if (event.getAction() == Action.LEFT_CLICK_BLOCK) {
            // A block's location has whole-number coordinates, so the reported x, y and z are
            // exact block positions.
            selection.setPos1(event.getClickedBlock().getLocation());
            player.sendMessage(plugin.getLangManager().getMessage(player, "pos1-set", "x", String.valueOf(selection.getPos1().getBlockX()), "y", String.valueOf(selection.getPos1().getBlockY()), "z", String.valueOf(selection.getPos1().getBlockZ())));
            showParticles(player, selection);

        } else if (event.getAction() == Action.RIGHT_CLICK_BLOCK) {

            selection.setPos2(event.getClickedBlock().getLocation());
            player.sendMessage(plugin.getLangManager().getMessage(player, "pos2-set", "x", String.valueOf(selection.getPos2().getBlockX()), "y", String.valueOf(selection.getPos2().getBlockY()), "z", String.valueOf(selection.getPos2().getBlockZ())));
            showParticles(player, selection);
        }
    }

    private void showParticles(Player player, Selection selection) {
        // When particles are disabled the corner is still stored; only the outline is skipped.
        if (!plugin.getConfigManager().isParticlesEnabled()) {
            return;
        }

        // An outline needs both corners, so the first click of a new selection starts no task.
        if (selection.getPos1() == null || selection.getPos2() == null) {
            return;
        }

        if (particleTasks.containsKey(player.getUniqueId())) {
            particleTasks.get(player.getUniqueId()).cancel();
        }

        // Repeating task that re-reads the selection so later changes are shown
        BukkitRunnable task = new BukkitRunnable() {
            @Override
            public void run() {
                // Get the CURRENT selection from manager to reflect updates
                Selection currentSel = plugin.getTerritoryManager().getSelection(player.getUniqueId());

                if (currentSel == null || currentSel.getPos1() == null || currentSel.getPos2() == null) {
                    this.cancel();
                    // The task removes its own map entry so a finished task is not cancelled again
                    // later.
                    particleTasks.remove(player.getUniqueId());
                    return;
                }

                // Use min/max from the CURRENT selection
                ParticleUtils.drawSelection(player, currentSel.getMin(), currentSel.getMax());
            }
        };

        task.runTaskTimer(plugin, 0, 10); // Update every 0.5 seconds
        particleTasks.put(player.getUniqueId(), task);
    }

    public void showTerritoryParticlesForever(Player player, Territory territory) {
        if (territoryParticleTasks.containsKey(player.getUniqueId())) {
            territoryParticleTasks.get(player.getUniqueId()).cancel();
            territoryParticleTasks.remove(player.getUniqueId());
        }

        // The corners are read once. Each run afterwards only rechecks that the player is online
        // and that a territory with this name still exists.
        final Location min = territory.getMin();
        final Location max = territory.getMax();

        BukkitRunnable task = new BukkitRunnable() {
            @Override
            public void run() {
                if (!player.isOnline() || plugin.getTerritoryManager().getTerritory(territory.getName()) == null) {
                    this.cancel();
                    territoryParticleTasks.remove(player.getUniqueId());
                    return;
                }
                ParticleUtils.drawSelection(player, min, max);
            }
        };

        // A delay of 0 draws the first outline at once, then every 10 ticks.
        task.runTaskTimer(plugin, 0, 10);
        territoryParticleTasks.put(player.getUniqueId(), task);
    }

    public void stopTerritoryParticles(Player player) {
        // Does nothing when the player has no territory outline running.
        if (territoryParticleTasks.containsKey(player.getUniqueId())) {
            territoryParticleTasks.get(player.getUniqueId()).cancel();
            territoryParticleTasks.remove(player.getUniqueId());
        }
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        if (particleTasks.containsKey(event.getPlayer().getUniqueId())) {
            particleTasks.get(event.getPlayer().getUniqueId()).cancel();
            particleTasks.remove(event.getPlayer().getUniqueId());
        }
        if (territoryParticleTasks.containsKey(event.getPlayer().getUniqueId())) {
            territoryParticleTasks.get(event.getPlayer().getUniqueId()).cancel();
            territoryParticleTasks.remove(event.getPlayer().getUniqueId());
        }

        // The player's selection is dropped, so after rejoining they start with no corners.
        plugin.getTerritoryManager().removeSelection(event.getPlayer().getUniqueId());
    }
}
