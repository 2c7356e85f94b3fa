/*
 * Persists territories and the player-to-territory map in territories.yml inside the plugin's data
 * folder, using one YamlConfiguration that the constructor loads and both public methods share.
 * loadTerritories rereads the file, rebuilds Territory objects into the caller's maps, and records
 * which entries were set aside because their world is not loaded. saveTerritories rewrites the
 * territories section from the map but keeps those set-aside entries, then writes the players
 * section and saves the file. Because the same config object is written back, sections other than
 * territories and players survive a save.
 */
package com.zenrevia.managers;

import com.zenrevia.ZenreVia;
import com.zenrevia.models.Territory;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Менеджер для роботи з YAML файлами
 */
public class FileManager {
    
    private final ZenreVia plugin;
    private File territoriesFile;
    /**
     * The in-memory YAML tree. Each load replaces it, and saveTerritories changes it and then
     * saves it. A save made before any load works on the tree that init read.
     */
    private YamlConfiguration config;
    /** Territories skipped at load because their world was not loaded; saves keep them as read. */
    private final Set<String> skipped = new HashSet<>();
    
    public FileManager(ZenreVia plugin) {
        this.plugin = plugin;
        // init runs in the constructor, so territoriesFile and config are set before either public
        // method can be called.
        init();
    }
    
    /**
     * Ініціалізація файлів
     */
    private void init() {
        if (!plugin.getDataFolder().exists()) {
            plugin.getDataFolder().mkdirs();
        }
        
        territoriesFile = new File(plugin.getDataFolder(), "territories.yml");
        
        if (!territoriesFile.exists()) {
            try {
                // If creation throws, the error is only logged and construction goes on.
                territoriesFile.createNewFile();
            } catch (Exception e) {
                plugin.getLogger().severe("Не вдалося створити файл territories.yml!");
            }
        }
        
        config = YamlConfiguration.loadConfiguration(territoriesFile);
    }
    
    /**
     * Зберегти всі території
     */
    public void saveTerritories(Map<String, Territory> territories, Map<UUID, List<String>> playerTerritories) {
        // Removing the section's entries first means territories no longer in the map are not
        // written back. The section then holds the in-memory set, plus the skipped territories.
        if (config.contains("territories")) {
            for (String name : config.getConfigurationSection("territories").getKeys(false)) {
                // Skipped names are matched exactly as keys appear in the file, case included.
                if (!skipped.contains(name)) config.set("territories." + name, null);
            }
        }
        
        for (Territory territory : territories.values()) {
            // The file key is the name returned by getName, but load keys the in-memory map by the
            // lowercase name. A territory named "Home" is stored as "Home" and looked up as
            // "home".
            String path = "territories." + territory.getName();
            
            // Only the world name and the x, y and z of both corners are stored. Load rebuilds
            // each corner's world from this name.
            config.set(path + ".owner", territory.getOwner().toString());
            config.set(path + ".world", territory.getWorld());
            
            // Кути
            config.set(path + ".min.x", territory.getMin().getX());
            config.set(path + ".min.y", territory.getMin().getY());
            config.set(path + ".min.z", territory.getMin().getZ());
            
            config.set(path + ".max.x", territory.getMax().getX());
            config.set(path + ".max.y", territory.getMax().getY());
            config.set(path + ".max.z", territory.getMax().getZ());
            
            // Учасники
            List<String> members = new ArrayList<>();
            for (UUID uuid : territory.getMembers()) {
                members.add(uuid.toString());
            }
            // Members and co-owners are stored as lists of UUID strings. An empty set writes an
            // empty list.
            config.set(path + ".members", members);
            
            // Співвласники
            List<String> coOwners = new ArrayList<>();
            for (UUID uuid : territory.getCoOwners()) {
                coOwners.add(uuid.toString());
            }
            config.set(path + ".coowners", coOwners);
            
            // Флаги
            for (Map.Entry<String, Boolean> entry : territory.getFlags().entrySet()) {
                // Flags are written one key at a time. Old flags do not linger because the whole
                // entry was cleared above.
                config.set(path + ".flags." + entry.getKey(), entry.getValue());
            }
        }
        
        // Зберігаємо мапу гравцеві-території
        for (Map.Entry<UUID, List<String>> entry : playerTerritories.entrySet()) {
            // Each list is written as it is under its UUID. This section is not cleared first, so
            // a UUID missing from the map keeps its old list in the file.
            config.set("players." + entry.getKey().toString(), entry.getValue());
        }
        
        try {
            // Errors are logged and not rethrown, so callers cannot tell whether the write
            // succeeded.
            config.save(territoriesFile);
            plugin.getLogger().info("Території збережено!");
        } catch (Exception e) {
            plugin.getLogger().severe("Помилка збереження територій: " + e.getMessage());
        }
    }
    
    /**
     * Завантажити всі території
     */
    public void loadTerritories(Map<String, Territory> territories, Map<UUID, List<String>> playerTerritories) {
        // Returns with both maps untouched.
        if (!territoriesFile.exists()) return;
        
        // Reloading drops any unsaved changes held in config. Clearing skipped then lets this pass
        // decide again which entries to keep.
        config = YamlConfiguration.loadConfiguration(territoriesFile);
        skipped.clear();
        
        // Without a territories section, the players section is not read either.
        if (!config.contains("territories")) return;
        
        // Each territory is parsed in its own try block. A missing or malformed owner, co-owner or
        // member UUID skips only that entry.
        for (String territoryName : config.getConfigurationSection("territories").getKeys(false)) {
            try {
                String path = "territories." + territoryName;
                
                UUID owner = UUID.fromString(config.getString(path + ".owner"));
                String worldName = config.getString(path + ".world");
                
                // The world must already be loaded. A skipped territory is absent from the map, and
                // saves keep its entry in the file, so it loads once its world is there at start.
                World world = Bukkit.getWorld(worldName);
                if (world == null) {
                    plugin.getLogger().warning("Світ " + worldName + " не знайдено для території " + territoryName);
                    skipped.add(territoryName);
                    continue;
                }
                
                // Кути
                Location min = new Location(world,
                    config.getDouble(path + ".min.x"),
                    config.getDouble(path + ".min.y"),
                    config.getDouble(path + ".min.z")
                );
                
                Location max = new Location(world,
                    config.getDouble(path + ".max.x"),
                    config.getDouble(path + ".max.y"),
                    config.getDouble(path + ".max.z")
                );
                
                // Створюємо територію
                Territory territory = new Territory(territoryName, owner, worldName, min, max);
                
                // Учасники
                for (String member : config.getStringList(path + ".members")) {
                    // A bad member UUID throws here, after the territory was built but before it
                    // goes into the map, so the whole territory is dropped.
                    territory.addMember(UUID.fromString(member));
                }
                
                // Співвласники
                for (String coOwner : config.getStringList(path + ".coowners")) {
                    territory.addCoOwner(UUID.fromString(coOwner));
                }
                
                // Флаги
                if (config.contains(path + ".flags")) {
                    for (String flagKey : config.getConfigurationSection(path + ".flags").getKeys(false)) {
                        // A stored value that is not a boolean is read as false by getBoolean.
                        territory.setFlag(flagKey, config.getBoolean(path + ".flags." + flagKey));
                    }
                }
                
                // Зберігаємо
                territories.put(territoryName.toLowerCase(), territory);
                
                // Оновлюємо мапу гравцеві-території
                if (!playerTerritories.containsKey(owner)) {
                    // Entries are added to the caller's maps, and neither map is cleared here.
                    // Loading twice into the same maps appends the territory name to the owner's
                    // list a second time.
                    playerTerritories.put(owner, new ArrayList<>());
                }
                playerTerritories.get(owner).add(territoryName);
                
            } catch (Exception e) {
                plugin.getLogger().warning("Помилка завантаження території " + territoryName + ": " + e.getMessage());
            }
        }
        
        // Завантажуємо мапу гравцій
        if (config.contains("players")) {
            for (String uuidStr : config.getConfigurationSection("players").getKeys(false)) {
                UUID uuid = UUID.fromString(uuidStr);
                // put replaces any list built from the territories section above, so for a UUID
                // present here the saved list wins. An owner of "Home" whose stored list is empty
                // ends up with an empty list.
                playerTerritories.put(uuid, config.getStringList("players." + uuidStr));
            }
        }
        
        // The count is the size of the whole map passed in, including any entries it held before
        // this call.
        plugin.getLogger().info("Завантажено " + territories.size() + " територій!");
    }
}
