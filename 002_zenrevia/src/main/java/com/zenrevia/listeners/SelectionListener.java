/*
 * Turns clicks with a named wooden axe into a two-corner selection and draws particle outlines.
 * The selection is stored in the territory manager under the player's UUID. Each corner click
 * updates it and restarts a repeating outline task. A second kind of task outlines an existing
 * territory while it still exists and the player is online. Each map holds at most one task per
 * player, and quitting cancels both tasks and drops the selection.
 */
package com.zenrevia.listeners;

import com.zenrevia.ZenreVia;
import com.zenrevia.models.Selection;
import com.zenrevia.models.Territory;
import com.zenrevia.utils.ParticleUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.ChatColor;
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
     * One repeating selection-outline task per player, replaced whenever a corner is set.
     */
    private final Map<UUID, BukkitRunnable> particleTasks = new HashMap<>();
    /**
     * Territory-outline tasks are kept apart from selection outlines, so both kinds can run for
     * one player at the same time.
     */
    private final Map<UUID, BukkitRunnable> territoryParticleTasks = new HashMap<>();

    public SelectionListener(ZenreVia plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        Player player = event.getPlayer();
        ItemStack item = player.getInventory().getItemInMainHand();

        // The wand is recognised by its material plus a display name containing the text below; an
        // ordinary wooden axe passes through untouched.
        if (item.getType() != Material.WOODEN_AXE) return;
        if (!item.hasItemMeta()) return;
        if (!item.getItemMeta().hasDisplayName()) return;
        if (!item.getItemMeta().getDisplayName().contains("Палиця ZenreVia")) return;

        // Cancelled before the block check, so wand clicks in the air are cancelled as well.
        event.setCancelled(true);

        if (event.getClickedBlock() == null) return;
        // The event fires once for each hand, and both are cancelled; only the main hand's click
        // sets a position.
        if (event.getHand() != EquipmentSlot.HAND) return;

        Selection selection = plugin.getTerritoryManager().getSelection(player.getUniqueId());
        // Created on the first wand click and stored in the manager, so later clicks and the
        // outline task all see the same object.
        if (selection == null) {
            selection = new Selection();
            plugin.getTerritoryManager().setSelection(player.getUniqueId(), selection);
        }

        // Left click sets corner 1 and right click sets corner 2. Other actions reaching this
        // point set nothing.
        if (event.getAction() == Action.LEFT_CLICK_BLOCK) {
            selection.setPos1(event.getClickedBlock().getLocation());
            player.sendMessage(ChatColor.GREEN + "✓ Позиція 1: " +
                    selection.getPos1().getBlockX() + ", " +
                    selection.getPos1().getBlockY() + ", " +
                    selection.getPos1().getBlockZ()
            );
            showParticles(player, selection);
        } else if (event.getAction() == Action.RIGHT_CLICK_BLOCK) {
            selection.setPos2(event.getClickedBlock().getLocation());
            player.sendMessage(ChatColor.GREEN + "✓ Позиція 2: " +
                    selection.getPos2().getBlockX() + ", " +
                    selection.getPos2().getBlockY() + ", " +
                    selection.getPos2().getBlockZ()
            );
            showParticles(player, selection);
        }
    }

    private void showParticles(Player player, Selection selection) {
        if (!plugin.getConfigManager().isParticlesEnabled()) return;
        // Outlines can be switched off entirely in the config, and none is drawn until both
        // corners exist.
        if (selection.getPos1() == null || selection.getPos2() == null) return;

        // Cancelling the previous task keeps one outline per player; the put below then replaces
        // its map entry.
        if (particleTasks.containsKey(player.getUniqueId())) {
            particleTasks.get(player.getUniqueId()).cancel();
        }

        BukkitRunnable task = new BukkitRunnable() {
            @Override
            public void run() {
                Selection sel = plugin.getTerritoryManager().getSelection(player.getUniqueId());
                // The selection is read again on every run, so later corner changes show without a
                // restart. Once the selection is removed, for example on quit, the task stops
                // itself.
                if (sel == null || sel.getPos1() == null || sel.getPos2() == null) {
                    this.cancel();
                    particleTasks.remove(player.getUniqueId());
                    return;
                }
                ParticleUtils.drawSelection(player, sel.getMin(), sel.getMax());
            }
        };

        // Starts immediately and repeats every 10 ticks, twice a second at the normal 20 ticks per
        // second.
        task.runTaskTimer(plugin, 0L, 10L);
        particleTasks.put(player.getUniqueId(), task);
    }

    /**
     * Delegates to showTerritoryParticlesForever; the outline has no time limit.
     */
    public void showTerritoryParticles(Player player, Territory territory) {
        showTerritoryParticlesForever(player, territory);
    }

    public void showTerritoryParticlesForever(Player player, Territory territory) {
        if (territoryParticleTasks.containsKey(player.getUniqueId())) {
            territoryParticleTasks.get(player.getUniqueId()).cancel();
            territoryParticleTasks.remove(player.getUniqueId());
        }

        // The corners are captured once and the outline keeps them. It stops only when the player
        // goes offline or the manager no longer finds a territory by that name.
        Location min = territory.getMin();
        Location max = territory.getMax();

        BukkitRunnable task = new BukkitRunnable() {
            @Override
            public void run() {
                if (!player.isOnline() ||
                    plugin.getTerritoryManager().getTerritory(territory.getName()) == null) {
                    this.cancel();
                    territoryParticleTasks.remove(player.getUniqueId());
                    return;
                }
                ParticleUtils.drawSelection(player, min, max);
            }
        };

        task.runTaskTimer(plugin, 0L, 10L);
        territoryParticleTasks.put(player.getUniqueId(), task);
    }

    public void stopTerritoryParticles(Player player) {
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
        // The selection is dropped too, so a returning player starts with no corners.
        plugin.getTerritoryManager().removeSelection(event.getPlayer().getUniqueId());
    }
}
