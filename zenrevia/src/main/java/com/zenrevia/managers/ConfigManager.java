/*
 * Reads whether particles are enabled from the plugin's config key settings.particles-enabled,
 * treating a missing key as true.
 */
package com.zenrevia.managers;

import com.zenrevia.ZenreVia;

/**
 * Reads plugin settings from config.yml.
 */
public class ConfigManager {

    private final ZenreVia plugin;

    public ConfigManager(ZenreVia plugin) {
        this.plugin = plugin;
    }

    public boolean isParticlesEnabled() {
        return plugin.getConfig().getBoolean("settings.particles-enabled", true);
    }
}
