/*
 * Bootstraps the territory plugin: on enable it stores a static self-reference, writes the default
 * config, builds the config, territory and language managers and the selection listener, and wires
 * one shared executor to two commands. It then registers the protection and selection listeners
 * and, when PlaceholderAPI is loaded, a placeholder expansion. On disable it unregisters that
 * expansion and saves all territories. Other classes reach the managers through the getters.
 */
package com.zenrevia;

import com.zenrevia.commands.TerritoryCommand;
import com.zenrevia.hooks.PlaceholderHook;
import com.zenrevia.listeners.ProtectionListener;
import com.zenrevia.listeners.SelectionListener;
import com.zenrevia.managers.ConfigManager;
import com.zenrevia.managers.LangManager;
import com.zenrevia.managers.TerritoryManager;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public class ZenreVia extends JavaPlugin {
    
    /**
     * Static handle set as the first step of onEnable, so it is null before the plugin is enabled
     * and getInstance callers must run after that point.
     */
    private static ZenreVia instance;
    private TerritoryManager territoryManager;
    private ConfigManager configManager;
    /**
     * Kept as a field, not only registered, because TerritoryCommand fetches this same listener
     * through getSelectionListener to start and stop territory highlights.
     */
    private SelectionListener selectionListener;
    /**
     * Stays null when PlaceholderAPI is absent, and onDisable relies on that null to skip
     * unregistering.
     */
    private PlaceholderHook placeholderHook;
    private LangManager langManager;
    
    @Override
    public void onEnable() {
        // Set instance
        instance = this;
        
        // Save default config
        saveDefaultConfig();
        
        // Initialize managers
        this.configManager = new ConfigManager(this);
        this.territoryManager = new TerritoryManager(this);
        this.langManager = new LangManager(this);
        
        // Initialize selection listener
        this.selectionListener = new SelectionListener(this);
        
        // Register commands
        TerritoryCommand command = new TerritoryCommand(this);
        // getCommand returns null when plugin.yml declares no command of that name, so each
        // registration is guarded instead of throwing a NullPointerException; both commands share
        // one executor, which tells them apart by command name.
        if (getCommand("tg") != null) {
            getCommand("tg").setExecutor(command);
        }
        if (getCommand("twand") != null) {
            getCommand("twand").setExecutor(command);
        }
        
        // Register listeners
        getServer().getPluginManager().registerEvents(new ProtectionListener(this), this);
        getServer().getPluginManager().registerEvents(selectionListener, this);
        
        // Register PlaceholderAPI expansion if available
        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
            placeholderHook = new PlaceholderHook(this);
            if (placeholderHook.register()) {
                getLogger().info("✓ PlaceholderAPI expansion registered successfully!");
            } else {
                getLogger().warning("Failed to register PlaceholderAPI expansion!");
            }
        } else {
            getLogger().warning("PlaceholderAPI not found! Placeholders will not work.");
        }
        
        getLogger().info("=========================================");
        getLogger().info("ZenreVia v" + getDescription().getVersion() + " loaded!");
        getLogger().info("Default language: " + langManager.getDefaultLang());
        getLogger().info("Loaded " + territoryManager.getAllTerritories().size() + " territories");
        getLogger().info("=========================================");
    }
    
    @Override
    public void onDisable() {
        // Unregister PlaceholderAPI expansion
        if (placeholderHook != null) {
            placeholderHook.unregister();
        }
        
        // Save all territories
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
    
    public LangManager getLangManager() {
        return langManager;
    }
}
