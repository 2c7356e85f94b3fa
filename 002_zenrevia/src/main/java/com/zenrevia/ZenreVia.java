/*
 * Starts and stops the territory plugin. onEnable writes the default config, builds the config and
 * territory managers, gives two commands one shared executor, registers the protection and
 * selection listeners, and hooks PlaceholderAPI only when that plugin is loaded. Other classes
 * reach this shared state through the static instance and the getters. onDisable unregisters the
 * hook and saves every territory.
 */
package com.zenrevia;

import com.zenrevia.commands.TerritoryCommand;
import com.zenrevia.hooks.PlaceholderHook;
import com.zenrevia.listeners.ProtectionListener;
import com.zenrevia.listeners.SelectionListener;
import com.zenrevia.managers.ConfigManager;
import com.zenrevia.managers.TerritoryManager;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public class ZenreVia extends JavaPlugin {

    /**
     * Set first in onEnable, so getInstance returns null until the plugin has been enabled.
     */
    private static ZenreVia instance;
    private TerritoryManager territoryManager;
    private ConfigManager configManager;
    private SelectionListener selectionListener;
    private PlaceholderHook placeholderHook;

    @Override
    public void onEnable() {
        instance = this;

        // Save default config
        saveDefaultConfig();

        // Initialize managers
        configManager = new ConfigManager(this);
        // The territory count logged at the end of onEnable comes from this manager, so it
        // reflects whatever the manager holds once construction returns.
        territoryManager = new TerritoryManager(this);

        // Initialize listeners
        selectionListener = new SelectionListener(this);

        // Register commands
        TerritoryCommand territoryCommand = new TerritoryCommand(this);
        // getCommand returns null for a command that is not declared in the plugin description, so
        // that registration is skipped instead of throwing. Both commands share one executor
        // instance.
        if (getCommand("tg") != null) {
            getCommand("tg").setExecutor(territoryCommand);
        }
        if (getCommand("twand") != null) {
            getCommand("twand").setExecutor(territoryCommand);
        }

        // Register listeners
        getServer().getPluginManager().registerEvents(new ProtectionListener(this), this);
        getServer().getPluginManager().registerEvents(selectionListener, this);

        // The hook is only created when PlaceholderAPI is present, which leaves placeholderHook
        // null otherwise; onDisable relies on that null check.
        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
            placeholderHook = new PlaceholderHook(this);
            placeholderHook.register();
            getLogger().info("✓ PlaceholderAPI connected!");
            getLogger().info("  Available placeholders: %zenrevia_name%, %zenrevia_owner% and more");
        } else {
            getLogger().warning("PlaceholderAPI not found! Placeholders will not work.");
        }

        getLogger().info("=========================================");
        getLogger().info("ZenreVia v" + getDescription().getVersion() + " loaded!");
        getLogger().info("Loaded " + territoryManager.getAllTerritories().size() + " territories");
        getLogger().info("=========================================");
    }

    @Override
    public void onDisable() {
        if (placeholderHook != null) {
            placeholderHook.unregister();
        }

        // Guarded because territoryManager is still null if onEnable never reached its assignment.
        if (territoryManager != null) {
            territoryManager.saveAll();
            getLogger().info("Territories saved!");
        }
        getLogger().info("ZenreVia disabled!");
    }

    public static ZenreVia getInstance() {
        return instance;
    }

    public TerritoryManager getTerritoryManager() {
        return territoryManager;
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }

    public SelectionListener getSelectionListener() {
        return selectionListener;
    }
}
