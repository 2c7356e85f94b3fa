/*
 * Keeps per-locale message tables in memory and resolves text for players from them. At
 * construction it seeds the data folder's lang directory from bundled resources and merges newer
 * bundled keys into existing copies. It then reads the configured default locale and loads every
 * .yml in that directory, keyed by file name without the extension. Lookups take a player's
 * in-memory locale choice, fall back to the default locale and then "en", search a fixed list of
 * section prefixes, optionally prepend the locale's prefix, and translate & color codes.
 * loadConfig must run before loadAllLanguages, because loading may replace the default locale.
 */
package com.zenrevia.managers;

import com.zenrevia.ZenreVia;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class LangManager {

    private final ZenreVia plugin;
    /**
     * Maps a locale code (file name minus ".yml") to its parsed table; only loadAllLanguages fills
     * it, and both it and reload clear it.
     */
    private final Map<String, YamlConfiguration> languages;
    /**
     * Per-player locale overrides keyed by UUID. A code is only stored if it is loaded at that
     * moment, and entries live only in memory, so reload empties them.
     */
    private final Map<UUID, String> playerLanguages;
    /**
     * Starts as "en", is replaced by the config value, and loadAllLanguages may then replace it
     * with another loaded locale.
     */
    private String defaultLang;
    private final File langFolder;

    public LangManager(ZenreVia plugin) {
        this.plugin = plugin;
        this.languages = new HashMap<>();
        this.playerLanguages = new HashMap<>();
        this.defaultLang = "en";
        this.langFolder = new File(plugin.getDataFolder(), "lang");
        // All file work runs in the constructor, so tables are usable as soon as the manager
        // exists.
        init();
    }

    private void init() {
        // Ensure lang folder exists
        if (!langFolder.exists()) {
            langFolder.mkdirs();
            plugin.getLogger().info("Created lang folder: " + langFolder.getPath());
        }

        // Copy default language files FIRST
        copyDefaultLanguages();

        // Load config AFTER copying files
        loadConfig();

        // Load all language files
        loadAllLanguages();
    }

    private void copyDefaultLanguages() {
        // The locales that get seeded and merged on startup; other .yml files in the folder are
        // loaded but never merged.
        String[] files = {"en.yml", "uk.yml", "de.yml", "zh.yml", "es.yml", "fr.yml", "pl.yml", "ja.yml", "pt.yml", "ko.yml", "tr.yml", "hi.yml", "bn.yml", "ro.yml"};

        for (String file : files) {
            File destFile = new File(langFolder, file);
            if (!destFile.exists()) {
                boolean copied = false;
                // Tried in order and the first resource that yields a stream wins; for "de.yml"
                // that is "lang/de.yml", then "/lang/de.yml", then "de.yml".
                String[] possiblePaths = {"lang/" + file, "/lang/" + file, file};

                for (String path : possiblePaths) {
                    try (InputStream in = plugin.getResource(path)) {
                        if (in != null) {
                            // This branch only runs when the destination was absent, so
                            // REPLACE_EXISTING only matters if the file appeared after the exists
                            // check.
                            Files.copy(in, destFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                            plugin.getLogger().info("Copied language file: " + file + " from " + path);
                            copied = true;
                            break;
                        }
                    } catch (Exception ignored) {
                    }
                }

                if (!copied) {
                    plugin.getLogger().warning("Language file not found in JAR: " + file);
                    plugin.getLogger().info("Creating empty template for: " + file);
                    // The code passed is the file name with ".yml" removed, e.g. "pl.yml" gives
                    // "pl".
                    createEmptyLanguageFile(destFile, file.replace(".yml", ""));
                }
            } else {
                // File exists — add missing keys and refresh selected ones from the bundled copy.
                updateExistingLanguageFile(destFile, file);
            }
        }
    }

    /*
     * Merges the bundled .yml into the user's copy: keys absent in the user's
     * copy are added, and keys selected by shouldRefreshBundledKey are
     * overwritten with the bundled value when they differ.
     *
     * Only called for the files in the list above.  Locales that the user
     * created from scratch are never touched.
     */
    private void updateExistingLanguageFile(File langFile, String fileName) {
        YamlConfiguration userLang = YamlConfiguration.loadConfiguration(langFile);
        YamlConfiguration bundled = loadBundledLanguage(fileName);
        // With no bundled copy to compare against, the user's file is left as it is.
        if (bundled == null) return;

        boolean changed = false;
        // getKeys(true) yields dotted paths at every depth, such as "messages.help-create";
        // skipping sections means only leaf values are written, so user-only keys inside a section
        // survive.
        for (String key : bundled.getKeys(true)) {
            if (bundled.isConfigurationSection(key)) continue;
            Object bundledValue = bundled.get(key);
            // Always add missing keys; existing ones are only overwritten if refreshable.
            if (userLang.contains(key) && !shouldRefreshBundledKey(fileName, key)) continue;
            // Values are compared by their String form, so an Integer 5 and the string "5" count
            // as equal and cause no write.
            if (String.valueOf(bundledValue).equals(String.valueOf(userLang.get(key)))) continue;
            userLang.set(key, bundledValue);
            changed = true;
        }

        // The file is saved only when at least one key was added or replaced, so an unchanged file
        // is not rewritten on every start.
        if (changed) {
            try {
                userLang.save(langFile);
                plugin.getLogger().info("Updated language file with missing or refreshed keys: " + fileName);
            } catch (Exception e) {
                plugin.getLogger().warning("Failed to update language file: " + fileName + " - " + e.getMessage());
            }
        }
    }

    /**
     * For en and uk almost every section is refreshable, so edits there are replaced by bundled
     * text on each start. Other locales refresh only ui., placeholders. and some message families.
     * For example, a changed "messages.territory-created" is kept in de.yml but overwritten in
     * en.yml.
     */
    private boolean shouldRefreshBundledKey(String fileName, String key) {
        if (fileName.equals("en.yml") || fileName.equals("uk.yml")) {
            return key.startsWith("commands.")
                    || key.startsWith("messages.")
                    || key.startsWith("protection.")
                    || key.startsWith("flags.")
                    || key.startsWith("flag.")
                    || key.startsWith("items.")
                    || key.startsWith("placeholders.")
                    || key.startsWith("ui.");
        }
        return key.startsWith("ui.")
                || key.startsWith("messages.help-")
                || key.startsWith("messages.usage-")
                || key.startsWith("messages.info-")
                || key.startsWith("messages.flags-")
                || key.startsWith("messages.list-")
                || key.startsWith("messages.available-")
                || key.startsWith("placeholders.");
    }

    private YamlConfiguration loadBundledLanguage(String fileName) {
        String[] possiblePaths = {"lang/" + fileName, "/lang/" + fileName, fileName};
        for (String path : possiblePaths) {
            try (InputStream in = plugin.getResource(path)) {
                if (in != null) {
                    // The stream is decoded as UTF-8 explicitly, so non-ASCII text decodes the
                    // same whatever the platform charset is.
                    return YamlConfiguration.loadConfiguration(new InputStreamReader(in, StandardCharsets.UTF_8));
                }
            } catch (Exception ignored) {
            }
        }
        // null tells updateExistingLanguageFile to skip merging.
        return null;
    }

    /**
     * Writes a minimal table so the locale still loads and a few basic messages resolve; langCode
     * appears only in the language-changed text.
     */
    private void createEmptyLanguageFile(File file, String langCode) {
        YamlConfiguration lang = new YamlConfiguration();
        lang.set("prefix", "&8[&6ZenreVia&8] &r");

        // Minimal settings
        lang.set("messages.language-changed", "&a✓ Language changed to &6" + langCode);
        // %name% is filled in later by the getMessage overload that takes replacement pairs.
        lang.set("messages.territory-created", "&a✓ Territory &6%name% &acreated!");
        lang.set("messages.territory-not-found", "&c✗ Territory not found!");

        // Commands (basic)
        lang.set("commands.help", "&6\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550 TerritoryGuard \u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557");
        lang.set("commands.create", "&6║ &e/tg create <name> &7- Create territory");
        lang.set("commands.delete", "&6║ &e/tg delete <name> &7- Delete territory");
        lang.set("commands.info", "&6║ &e/tg info <name> &7- Info");
        lang.set("commands.list", "&6║ &e/tg list &7- Your territories");
        lang.set("commands.footer", "&6\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d");

        // Protection
        lang.set("protection.enter-denied", "&c✗ You cannot enter this territory!");

        // Placeholders
        lang.set("placeholders.none", "None");
        lang.set("placeholders.you", "You");

        // Flag stuff
        lang.set("flag.enabled", "&aENABLED");
        lang.set("flag.disabled", "&cDISABLED");

        try {
            // If the save fails, the failure is only logged; the file does not exist, so this
            // locale is not loaded.
            lang.save(file);
            plugin.getLogger().info("Created empty language file: " + file.getName());
        } catch (Exception e) {
            plugin.getLogger().warning("Failed to create language file: " + file.getName());
        }
    }

    private void loadConfig() {
        // Reads settings.language from the plugin config and uses "en" when it is absent.
        this.defaultLang = plugin.getConfig().getString("settings.language", "en");
        plugin.getLogger().info("Default language: " + defaultLang);
    }

    private void loadAllLanguages() {
        languages.clear();
        plugin.getLogger().info("Loading languages from: " + langFolder.getPath());

        // Only names ending in ".yml" are read; listFiles returns null when the folder is missing
        // or cannot be listed.
        File[] files = langFolder.listFiles((dir, name) -> name.endsWith(".yml"));
        if (files == null || files.length == 0) {
            plugin.getLogger().warning("No language files found in " + langFolder.getPath());
            plugin.getLogger().warning("Please add .yml files to the lang folder");
            // Returning here leaves languages empty, so getMessage answers with the "No language
            // loaded!" text.
            return;
        }

        plugin.getLogger().info("Found " + files.length + " language files");

        for (File file : files) {
            // "pt.yml" becomes "pt", the code players pass to setPlayerLanguage.
            String lang = file.getName().replace(".yml", "");
            try {
                YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
                languages.put(lang, config);
                plugin.getLogger().info("Loaded: " + lang);
            } catch (Exception e) {
                plugin.getLogger().warning("Failed to load: " + lang + " - " + e.getMessage());
            }
        }

        plugin.getLogger().info("Loaded " + languages.size() + " languages: " + String.join(", ", languages.keySet()));

        // If the configured default has no file, it becomes whichever key the HashMap yields
        // first, which is not necessarily "en".
        if (!languages.containsKey(defaultLang) && !languages.isEmpty()) {
            defaultLang = languages.keySet().iterator().next();
            plugin.getLogger().info("Default language changed to: " + defaultLang);
        }
    }

    /**
     * Unlike init, this does not re-copy or merge bundled files. It also drops every player's
     * choice, so all players fall back to the default.
     */
    public void reload() {
        languages.clear();
        playerLanguages.clear();
        loadConfig();
        loadAllLanguages();
        plugin.getLogger().info("Languages reloaded! Available: " + String.join(", ", languages.keySet()));
    }

    /**
     * The table is the player's locale, else the default, else any loaded one. The key is searched
     * in that table, then in the default table, then in "en". The prefix always comes from the
     * first table, even when the text was found in a fallback.
     */
    public String getMessage(Player player, String key) {
        String playerLang = playerLanguages.getOrDefault(player.getUniqueId(), defaultLang);
        YamlConfiguration lang = languages.get(playerLang);

        if (lang == null) {
            lang = languages.get(defaultLang);
        }

        if (lang == null && !languages.isEmpty()) {
            lang = languages.values().iterator().next();
        }

        if (lang == null) {
            return ChatColor.RED + "No language loaded!";
        }

        String message = findValue(lang, key);

        // Example: player "de", default "fr", key missing in both; the "en" lookup below then
        // supplies it.
        if (message == null && !playerLang.equals(defaultLang)) {
            message = findValue(languages.get(defaultLang), key);
        }

        if (message == null && !playerLang.equals("en")) {
            message = findValue(languages.get("en"), key);
        }

        if (message == null) {
            // Lets the confirmation work even when no table defines it; setPlayerLanguage stores
            // the new code before calling, so playerLang is the new locale.
            if (key.equals("language-changed")) {
                return ChatColor.GREEN + "✓ Language changed to " + ChatColor.GOLD + playerLang;
            }
            return ChatColor.RED + "Missing: " + key;
        }

        String prefix = lang.getString("prefix", "&8[&6ZenreVia&8] &r");

        if (shouldUsePrefix(key)) {
            return ChatColor.translateAlternateColorCodes('&', prefix + message);
        }

        return ChatColor.translateAlternateColorCodes('&', message);
    }

    /**
     * Tries the key under each section in a fixed order and the first non-null wins.
     * "territory-not-found" matches "messages.territory-not-found". A dotted key such as
     * "flag.enabled" checks "messages.flag.enabled" first, then "flag.enabled" as given.
     */
    private String findValue(YamlConfiguration config, String key) {
        if (config == null) return null;

        String value = config.getString("messages." + key);
        if (value == null) value = config.getString(key);
        if (value == null) value = config.getString("commands." + key);
        if (value == null) value = config.getString("protection." + key);
        if (value == null) value = config.getString("flags." + key);
        if (value == null) value = config.getString("flag." + key);
        if (value == null) value = config.getString("placeholders." + key);
        if (value == null) value = config.getString("items." + key);
        if (value == null) value = config.getString("ui." + key);

        return value;
    }

    /**
     * Checks the raw key passed to getMessage, so section keys like "ui.x" and bare names like
     * "help-create" (found under messages.) both skip the prefix.
     */
    private boolean shouldUsePrefix(String key) {
        return !key.startsWith("commands.") &&
                !key.startsWith("flags.") &&
                !key.startsWith("flag.") &&
                !key.startsWith("info-") &&
                !key.startsWith("flags-") &&
                !key.startsWith("list-") &&
                !key.startsWith("available-flags-") &&
                !key.startsWith("available-languages-") &&
                !key.startsWith("usage-") &&
                !key.startsWith("help-") &&
                !key.startsWith("placeholders.") &&
                !key.startsWith("items.") &&
                !key.startsWith("ui.") &&
                !key.equals("prefix") &&
                !key.equals("help") &&
                !key.equals("footer");
    }

    /**
     * Replacements are name/value pairs: ("name", "Home") turns "%name%" into "Home", and an
     * unpaired trailing name is ignored. Substitution runs after color translation, so & codes
     * inside values stay literal.
     */
    public String getMessage(Player player, String key, String... replacements) {
        String message = getMessage(player, key);
        for (int i = 0; i < replacements.length; i += 2) {
            if (i + 1 < replacements.length) {
                message = message.replace("%" + replacements[i] + "%", replacements[i + 1]);
            }
        }
        return message;
    }

    public void setPlayerLanguage(Player player, String lang) {
        // Only currently loaded codes are accepted.
        if (languages.containsKey(lang)) {
            playerLanguages.put(player.getUniqueId(), lang);
            // The choice is stored first, so the confirmation is rendered in the new language.
            player.sendMessage(getMessage(player, "language-changed", "lang", lang));
        } else {
            // An unknown code gets a reply in the player's current language, with the loaded codes
            // joined as %languages%.
            player.sendMessage(getMessage(player, "unknown-language", "languages", String.join(", ", languages.keySet())));
        }
    }

    public String getDefaultLang() {
        return defaultLang;
    }

    public Set<String> getAvailableLanguages() {
        // Returns the map's live key view, so its contents change when reload runs.
        return languages.keySet();
    }

    public String getFlagDescription(String flagKey) {
        // Always show flag descriptions in the server's default language,
        // regardless of the GUI viewer's personal language override.
        YamlConfiguration config = languages.get(defaultLang);
        if (config == null) return flagKey;
        // Returns the raw flag key when the default table or the entry is missing; unlike
        // getFlagStatus, no color translation is applied.
        return config.getString("flags." + flagKey, flagKey);
    }

    public String getFlagDescription(Player player, String flagKey) {
        // Goes through getMessage, so the player's locale and the fallback chain apply, and the
        // "flags." key gets no prefix.
        return getMessage(player, "flags." + flagKey);
    }

    // Status strings (ENABLED / DISABLED) in the server's default language.
    public String getFlagStatus(boolean enabled) {
        YamlConfiguration config = languages.get(defaultLang);
        // Without a default table, plain uncolored words are returned.
        if (config == null) return enabled ? "ENABLED" : "DISABLED";
        return ChatColor.translateAlternateColorCodes('&',
                enabled ? config.getString("flag.enabled", "&aENABLED") : config.getString("flag.disabled", "&cDISABLED"));
    }

    public String getFlagStatus(Player player, boolean enabled) {
        // Resolved through getMessage; the "flag." key skips the prefix.
        return getMessage(player, enabled ? "flag.enabled" : "flag.disabled");
    }

    // Placeholder text in the server's default language; falls back to the key itself.
    public String getPlaceholder(String key) {
        YamlConfiguration config = languages.get(defaultLang);
        if (config == null) return key;
        // Returns the stored text untranslated, or the key itself when it is missing.
        return config.getString("placeholders." + key, key);
    }

    public String getPlaceholder(Player player, String key) {
        // Unlike the default-language variant, a missing entry yields the "Missing:" text instead
        // of the key.
        return getMessage(player, "placeholders." + key);
    }
}
