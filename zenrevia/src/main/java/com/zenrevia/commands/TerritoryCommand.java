/*
 * Handles the /tg and /twand commands for players and their tab completion: a subcommand word is
 * parsed, the argument count is checked, and a localized usage line from LangManager is sent when
 * arguments are missing. Territory changes are handed to TerritoryManager, which also holds each
 * player's Selection; tpos1 and tpos2 fill that Selection and create consumes and then clears it,
 * so corners must be set before create works. Highlight particles go through SelectionListener,
 * and every text a player sees is looked up per player in LangManager, framed by shared border
 * lines for multi-line output.
 */
package com.zenrevia.commands;

import com.zenrevia.ZenreVia;
import com.zenrevia.models.Flag;
import com.zenrevia.models.Selection;
import com.zenrevia.models.Territory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class TerritoryCommand implements CommandExecutor, TabCompleter {
    
    private final ZenreVia plugin;
    
    public TerritoryCommand(ZenreVia plugin) {
        this.plugin = plugin;
    }
    
    /**
     * Always returns true, so Bukkit never prints the usage text from plugin.yml; errors are
     * reported through localized messages instead. Console and other non-player senders are
     * rejected first, because every branch needs a Player.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.RED + "This command is only for players!");
            return true;
        }
        
        Player player = (Player) sender;
        
        // /twand command
        if (command.getName().equalsIgnoreCase("twand")) {
            giveWand(player);
            return true;
        }
        
        // /tg commands
        if (args.length == 0) {
            sendHelp(player);
            return true;
        }
        
        // The subcommand is lowercased, so "/tg CREATE home" behaves like "/tg create home";
        // arguments beyond those a branch reads are ignored.
        switch (args[0].toLowerCase()) {
            case "create":
                if (args.length < 2) {
                    player.sendMessage(plugin.getLangManager().getMessage(player, "usage-create"));
                    return true;
                }
                createTerritory(player, args[1]);
                break;
                
            case "delete":
                if (args.length < 2) {
                    player.sendMessage(plugin.getLangManager().getMessage(player, "usage-delete"));
                    return true;
                }
                deleteTerritory(player, args[1]);
                break;
                
            case "info":
            case "i":
                if (args.length < 2) {
                    player.sendMessage(plugin.getLangManager().getMessage(player, "usage-info"));
                    return true;
                }
                showInfo(player, args[1]);
                break;
                
            case "sel":
                showTerritorySelection(player);
                break;
                
            case "stopsel":
                stopTerritorySelection(player);
                break;
                
            case "addowner":
                if (args.length < 3) {
                    player.sendMessage(plugin.getLangManager().getMessage(player, "usage-addowner"));
                    return true;
                }
                addCoOwner(player, args[1], args[2]);
                break;
                
            case "removeowner":
                if (args.length < 3) {
                    player.sendMessage(plugin.getLangManager().getMessage(player, "usage-removeowner"));
                    return true;
                }
                removeCoOwner(player, args[1], args[2]);
                break;
                
            case "addmember":
                if (args.length < 3) {
                    player.sendMessage(plugin.getLangManager().getMessage(player, "usage-addmember"));
                    return true;
                }
                addMember(player, args[1], args[2]);
                break;
                
            case "removemember":
                if (args.length < 3) {
                    player.sendMessage(plugin.getLangManager().getMessage(player, "usage-removemember"));
                    return true;
                }
                removeMember(player, args[1], args[2]);
                break;
                
            case "flag":
                if (args.length < 2) {
                    sendFlagHelp(player);
                    return true;
                }
                // Two arguments list the flags; three or more set one, and the value is args[3]
                // only when present. For example "/tg flag home pvp" passes value null, while "/tg
                // flag home pvp off" passes "off".
                if (args.length == 2) {
                    listFlags(player, args[1]);
                } else {
                    String value = args.length > 3 ? args[3] : null;
                    setFlag(player, args[1], args[2], value);
                }
                break;
                
            case "list":
                listTerritories(player);
                break;
                
            case "help":
                sendHelp(player);
                break;
                
            // Команди для мови
            case "lang":
                // With no code given, every available language is listed with its display name;
                // with a code, it is lowercased and must be in the available set, so "/tg lang EN"
                // matches "en".
                if (args.length < 2) {
                    // Показати доступні мови красиво
                    Set<String> availableLangs = plugin.getLangManager().getAvailableLanguages();
                    sendTopBorder(player);
                    player.sendMessage(plugin.getLangManager().getMessage(player, "available-languages-title"));
                    for (String lang : availableLangs) {
                        String langName = getLanguageDisplayName(lang);
                        player.sendMessage(plugin.getLangManager().getMessage(player, "available-languages-entry", 
                            "code", lang, "name", langName));
                    }
                    player.sendMessage(plugin.getLangManager().getMessage(player, "usage-lang"));
                    sendBottomBorder(player);
                } else {
                    String langCode = args[1].toLowerCase();
                    Set<String> available = plugin.getLangManager().getAvailableLanguages();
                    if (available.contains(langCode)) {
                        plugin.getLangManager().setPlayerLanguage(player, langCode);
                    } else {
                        player.sendMessage(plugin.getLangManager().getMessage(player, "unknown-language", 
                            "languages", String.join(", ", available)));
                    }
                }
                break;
                
            // Команди для позицій
            case "tpos1":
                setPos1(player);
                break;
                
            case "tpos2":
                setPos2(player);
                break;
                
            // Any unrecognised subcommand falls back to the help page.
            default:
                sendHelp(player);
                break;
        }
        return true;
    }
    
    /**
     * Builds a wooden axe whose name and two lore lines come from the player's language, so the
     * item text is fixed at the moment it is given and does not follow later language changes.
     */
    private void giveWand(Player player) {
        ItemStack wand = new ItemStack(Material.WOODEN_AXE);
        ItemMeta meta = wand.getItemMeta();
        meta.setDisplayName(plugin.getLangManager().getMessage(player, "items.wand-name"));
        meta.setLore(Arrays.asList(
            plugin.getLangManager().getMessage(player, "items.wand-lore-left"),
            plugin.getLangManager().getMessage(player, "items.wand-lore-right")
        ));
        wand.setItemMeta(meta);
        
        player.getInventory().addItem(wand);
        player.sendMessage(plugin.getLangManager().getMessage(player, "wand-given"));
        player.sendMessage(plugin.getLangManager().getMessage(player, "wand-usage"));
        player.sendMessage(plugin.getLangManager().getMessage(player, "wand-alternative"));
    }
    
    /**
     * Creates and registers an empty Selection on first use, so the later setPos2 and
     * createTerritory calls find the same object through getSelection.
     */
    private void setPos1(Player player) {
        Selection selection = plugin.getTerritoryManager().getSelection(player.getUniqueId());
        if (selection == null) {
            selection = new Selection();
            plugin.getTerritoryManager().setSelection(player.getUniqueId(), selection);
        }
        
        // Snaps to the block under the player: a player at x 10.7, y 64.0, z -3.2 stores block 10,
        // 64, -4, because block coordinates round down.
        Location loc = player.getLocation().getBlock().getLocation();
        selection.setPos1(loc);
        
        player.sendMessage(plugin.getLangManager().getMessage(player, "pos1-set", 
            "x", String.valueOf(loc.getBlockX()), 
            "y", String.valueOf(loc.getBlockY()), 
            "z", String.valueOf(loc.getBlockZ())));
    }
    
    /**
     * Mirrors setPos1 for the second corner, and additionally reports the selection size once both
     * corners exist.
     */
    private void setPos2(Player player) {
        Selection selection = plugin.getTerritoryManager().getSelection(player.getUniqueId());
        if (selection == null) {
            selection = new Selection();
            plugin.getTerritoryManager().setSelection(player.getUniqueId(), selection);
        }
        
        Location loc = player.getLocation().getBlock().getLocation();
        selection.setPos2(loc);
        
        player.sendMessage(plugin.getLangManager().getMessage(player, "pos2-set", 
            "x", String.valueOf(loc.getBlockX()), 
            "y", String.valueOf(loc.getBlockY()), 
            "z", String.valueOf(loc.getBlockZ())));
        
        // The size is shown only when the first corner is already set; if tpos2 comes first, the
        // size appears after neither call, since setPos1 prints no size.
        if (selection.getPos1() != null) {
            int size = plugin.getTerritoryManager().getSelectionSize(selection);
            player.sendMessage(plugin.getLangManager().getMessage(player, "selection-size", 
                "size", String.valueOf(size)));
        }
    }
    
    /**
     * Looks up the territory at the player's current position, not by name, so the player must
     * stand inside it; the particles keep running until stopsel.
     */
    private void showTerritorySelection(Player player) {
        Territory territory = plugin.getTerritoryManager().getTerritoryAt(player.getLocation());
        if (territory == null) {
            player.sendMessage(plugin.getLangManager().getMessage(player, "not-in-territory"));
            return;
        }
        
        plugin.getSelectionListener().showTerritoryParticlesForever(player, territory);
        player.sendMessage(plugin.getLangManager().getMessage(player, "territory-highlighted", 
            "name", territory.getName()));
        player.sendMessage(plugin.getLangManager().getMessage(player, "stop-highlight"));
    }
    
    private void stopTerritorySelection(Player player) {
        plugin.getSelectionListener().stopTerritoryParticles(player);
        player.sendMessage(plugin.getLangManager().getMessage(player, "highlight-stopped"));
    }
    
    /**
     * Requires a Selection with both corners set; otherwise it prints the selection instructions
     * and never calls TerritoryManager.
     */
    private void createTerritory(Player player, String name) {
        Selection selection = plugin.getTerritoryManager().getSelection(player.getUniqueId());
        
        if (selection == null || selection.getPos1() == null || selection.getPos2() == null) {
            player.sendMessage(plugin.getLangManager().getMessage(player, "first-select-area"));
            player.sendMessage(plugin.getLangManager().getMessage(player, "selection-instructions"));
            return;
        }
        
        boolean success = plugin.getTerritoryManager().createTerritory(
            player, name, selection.getPos1(), selection.getPos2()
        );
        
        // The selection is cleared only on success, so a failed create keeps both corners for
        // another try with a different name.
        if (success) {
            plugin.getTerritoryManager().removeSelection(player.getUniqueId());
        }
    }
    
    /**
     * Checks and messages for deletion are left to TerritoryManager; this wrapper only forwards
     * the arguments.
     */
    private void deleteTerritory(Player player, String name) {
        plugin.getTerritoryManager().deleteTerritory(player, name);
    }
    
    /**
     * Prints the owner, co-owners, size and members of a territory found by name. Offline player
     * names can be null; String.valueOf and StringBuilder.append then show the text "null" instead
     * of throwing.
     */
    private void showInfo(Player player, String name) {
        Territory territory = plugin.getTerritoryManager().getTerritory(name);
        
        if (territory == null) {
            player.sendMessage(plugin.getLangManager().getMessage(player, "territory-not-found"));
            return;
        }
        
        sendTopBorder(player);
        player.sendMessage(plugin.getLangManager().getMessage(player, "info-title", "name", territory.getName()));
        player.sendMessage(plugin.getLangManager().getMessage(player, "info-owner", 
            "owner", String.valueOf(Bukkit.getOfflinePlayer(territory.getOwner()).getName())));
        
        if (!territory.getCoOwners().isEmpty()) {
            StringBuilder coOwners = new StringBuilder();
            for (UUID uuid : territory.getCoOwners()) {
                coOwners.append(Bukkit.getOfflinePlayer(uuid).getName()).append(", ");
            }
            // The loop appends ", " after every name, and this branch runs only for a non-empty
            // set, so dropping the last two characters is always in range: "Ann, Bob, " becomes
            // "Ann, Bob".
            player.sendMessage(plugin.getLangManager().getMessage(player, "info-coowners", 
                "coowners", coOwners.substring(0, coOwners.length() - 2)));
        }
        
        player.sendMessage(plugin.getLangManager().getMessage(player, "info-size", 
            "size", String.valueOf(territory.getSize())));
        player.sendMessage(plugin.getLangManager().getMessage(player, "info-members-count", 
            "count", String.valueOf(territory.getMembers().size())));
        
        if (!territory.getMembers().isEmpty()) {
            StringBuilder members = new StringBuilder();
            for (UUID uuid : territory.getMembers()) {
                members.append(Bukkit.getOfflinePlayer(uuid).getName()).append(", ");
            }
            player.sendMessage(plugin.getLangManager().getMessage(player, "info-members", 
                "members", members.substring(0, members.length() - 2)));
        }
        
        sendBottomBorder(player);
    }
    
    /**
     * These four wrappers pass the territory name and target player name through unchanged;
     * lookup, permission checks and messages happen in TerritoryManager.
     */
    private void addCoOwner(Player player, String territoryName, String targetPlayer) {
        plugin.getTerritoryManager().addCoOwner(player, territoryName, targetPlayer);
    }
    
    private void removeCoOwner(Player player, String territoryName, String targetPlayer) {
        plugin.getTerritoryManager().removeCoOwner(player, territoryName, targetPlayer);
    }
    
    private void addMember(Player player, String territoryName, String targetPlayer) {
        plugin.getTerritoryManager().addMember(player, territoryName, targetPlayer);
    }
    
    private void removeMember(Player player, String territoryName, String targetPlayer) {
        plugin.getTerritoryManager().removeMember(player, territoryName, targetPlayer);
    }
    
    /**
     * Walks every Flag constant in declaration order, reading each flag's current boolean by key
     * and printing its localized status and description.
     */
    private void listFlags(Player player, String territoryName) {
        Territory territory = plugin.getTerritoryManager().getTerritory(territoryName);
        
        if (territory == null) {
            player.sendMessage(plugin.getLangManager().getMessage(player, "territory-not-found"));
            return;
        }
        
        sendTopBorder(player);
        player.sendMessage(plugin.getLangManager().getMessage(player, "flags-title", "name", territory.getName()));
        
        for (Flag flag : Flag.values()) {
            boolean value = territory.getFlag(flag.getKey());
            String status = plugin.getLangManager().getFlagStatus(player, value);
            player.sendMessage(plugin.getLangManager().getMessage(player, "flags-entry", 
                "flag", flag.getKey(), "status", status));
            player.sendMessage(plugin.getLangManager().getMessage(player, "flags-description", 
                "description", plugin.getLangManager().getFlagDescription(player, flag.getKey())));
        }
        
        sendBottomBorder(player);
        // The closing hint uses the name exactly as typed, not territory.getName().
        player.sendMessage(plugin.getLangManager().getMessage(player, "flags-change", "name", territoryName));
    }
    
    /**
     * The value may be null when no fourth argument was given; how null is handled is decided in
     * TerritoryManager.
     */
    private void setFlag(Player player, String territoryName, String flagName, String value) {
        plugin.getTerritoryManager().setFlag(player, territoryName, flagName, value);
    }
    
    /**
     * Names from getPlayerTerritories are looked up again one by one; a name that no longer
     * resolves to a territory is skipped without a message.
     */
    private void listTerritories(Player player) {
        List<String> territories = plugin.getTerritoryManager().getPlayerTerritories(player.getUniqueId());
        
           sendTopBorder(player);
        player.sendMessage(plugin.getLangManager().getMessage(player, "list-title"));
        
        if (territories.isEmpty()) {
            player.sendMessage(plugin.getLangManager().getMessage(player, "list-empty"));
            player.sendMessage(plugin.getLangManager().getMessage(player, "list-create"));
        } else {
            for (String name : territories) {
                Territory territory = plugin.getTerritoryManager().getTerritory(name);
                if (territory != null) {
                    player.sendMessage(plugin.getLangManager().getMessage(player, "list-entry", 
                        "name", name, "size", String.valueOf(territory.getSize())));
                }
            }
        }
           sendBottomBorder(player);
    }
    
    /**
     * Prints the help lines in a fixed order between the two borders; adding a subcommand needs a
     * new language key here as well as a case in onCommand.
     */
    private void sendHelp(Player player) {
           sendTopBorder(player);
        player.sendMessage(plugin.getLangManager().getMessage(player, "help-title"));
        player.sendMessage(plugin.getLangManager().getMessage(player, "help-create"));
        player.sendMessage(plugin.getLangManager().getMessage(player, "help-delete"));
        player.sendMessage(plugin.getLangManager().getMessage(player, "help-info"));
        player.sendMessage(plugin.getLangManager().getMessage(player, "help-sel"));
        player.sendMessage(plugin.getLangManager().getMessage(player, "help-stopsel"));
        player.sendMessage(plugin.getLangManager().getMessage(player, "help-addowner"));
        player.sendMessage(plugin.getLangManager().getMessage(player, "help-removeowner"));
        player.sendMessage(plugin.getLangManager().getMessage(player, "help-addmember"));
        player.sendMessage(plugin.getLangManager().getMessage(player, "help-removemember"));
        player.sendMessage(plugin.getLangManager().getMessage(player, "help-flag"));
        player.sendMessage(plugin.getLangManager().getMessage(player, "help-flagset"));
        player.sendMessage(plugin.getLangManager().getMessage(player, "help-list"));
        player.sendMessage(plugin.getLangManager().getMessage(player, "help-tpos"));
        player.sendMessage(plugin.getLangManager().getMessage(player, "help-twand"));
           sendBottomBorder(player);
    }
    
    /**
     * Shown by "/tg flag" with no territory name; it lists every Flag constant with its
     * description and the command line to set it.
     */
    private void sendFlagHelp(Player player) {
           sendTopBorder(player);
        player.sendMessage(plugin.getLangManager().getMessage(player, "available-flags-title"));
        for (Flag flag : Flag.values()) {
            player.sendMessage(plugin.getLangManager().getMessage(player, "available-flags-entry",
                "flag", flag.getKey(),
                "description", plugin.getLangManager().getFlagDescription(player, flag.getKey())));
            player.sendMessage(plugin.getLangManager().getMessage(player, "available-flags-command", 
                "flag", flag.getKey()));
        }
           sendBottomBorder(player);
    }
    
    /**
     * Both border helpers are shared by all multi-line outputs so the frame text comes from one
     * language key each.
     */
    private void sendTopBorder(Player player) {
        player.sendMessage(plugin.getLangManager().getMessage(player, "ui.border-top"));
    }
    
    private void sendBottomBorder(Player player) {
        player.sendMessage(plugin.getLangManager().getMessage(player, "ui.border-bottom"));
    }
    
    /**
     * Non-players get an empty list rather than null, so no completion is offered to them.
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (!(sender instanceof Player)) {
            return new ArrayList<>();
        }
        
        Player player = (Player) sender;
        
        // First argument: the fixed subcommand list narrowed by a case-insensitive prefix, so
        // typing "re" offers removeowner and removemember.
        if (args.length == 1) {
            return Arrays.asList("create", "delete", "info", "i", "sel", "stopsel", 
                "addowner", "removeowner", "addmember", "removemember", 
                "flag", "list", "help", "tpos1", "tpos2", "lang").stream()
                .filter(s -> s.toLowerCase().startsWith(args[0].toLowerCase()))
                .collect(Collectors.toList());
        }
        
        // Second argument of territory subcommands: the names from getPlayerTerritories for this
        // player, narrowed by prefix the same way.
        if (args.length == 2) {
            if (args[0].equalsIgnoreCase("info") || args[0].equalsIgnoreCase("i") ||
                args[0].equalsIgnoreCase("delete") || args[0].equalsIgnoreCase("flag") ||
                args[0].equalsIgnoreCase("addowner") || args[0].equalsIgnoreCase("removeowner") ||
                args[0].equalsIgnoreCase("addmember") || args[0].equalsIgnoreCase("removemember")) {
                
                return plugin.getTerritoryManager().getPlayerTerritories(player.getUniqueId()).stream()
                    .filter(s -> s.toLowerCase().startsWith(args[1].toLowerCase()))
                    .collect(Collectors.toList());
            }
            
            // Tab completion для мов
            if (args[0].equalsIgnoreCase("lang")) {
                // Language codes are returned as the full available set, not narrowed by what has
                // been typed.
                return new ArrayList<>(plugin.getLangManager().getAvailableLanguages());
            }
        }
        
        if (args.length == 3) {
            if (args[0].equalsIgnoreCase("addowner") || args[0].equalsIgnoreCase("removeowner") ||
                args[0].equalsIgnoreCase("addmember") || args[0].equalsIgnoreCase("removemember")) {
                
                // Returning null makes Bukkit fall back to its default completion, which offers
                // online player names for the target argument.
                return null;
            }
            
            if (args[0].equalsIgnoreCase("flag")) {
                // The flag keys here are a fixed list, separate from Flag.values() used by
                // listFlags and sendFlagHelp.
                return Arrays.asList("build", "pvp", "fire", "lava", "water", "piston", 
                    "explosions", "enderman", "chest", "door", "redstone", "enter").stream()
                    .filter(s -> s.toLowerCase().startsWith(args[2].toLowerCase()))
                    .collect(Collectors.toList());
            }
        }
        
        // Fourth argument of flag: both values are offered regardless of what has been typed.
        if (args.length == 4 && args[0].equalsIgnoreCase("flag")) {
            return Arrays.asList("on", "off");
        }
        
        return new ArrayList<>();
    }
    
    /**
     * Maps a language code to its native name for the language list; any code not listed here is
     * shown as the code itself, so "it" stays "it".
     */
    private String getLanguageDisplayName(String code) {
        switch (code) {
            case "en":
                return "English";
            case "uk":
                return "Українська";
            case "de":
                return "Deutsch";
            case "es":
                return "Español";
            case "fr":
                return "Français";
            case "zh":
                return "中文";
            case "ja":
                return "日本語";
            case "pt":
                return "Português";
            case "ko":
                return "한국어";
            case "tr":
                return "Türkçe";
            case "hi":
                return "हिन्दी";
            case "pl":
                return "Polski";
            case "ro":
                return "Română";
            case "bn":
                return "বাংলা";
            default:
                return code;
        }
    }
}
