/*
 * Defines the territory permission flags, each carrying a lowercase key, a Ukrainian description
 * and the default value a new territory starts with. A lookup map filled once in a static block
 * turns command keys back into constants, and getAllKeys joins those keys for display.
 */
package com.zenrevia.models;

import java.util.HashMap;
import java.util.Map;

public enum Flag {
    BUILD("build", "Будівництво (ламати/ставити блоки)", true),
    PVP("pvp", "PvP бій", true),
    FIRE("fire", "Вогонь та підпали", false),
    LAVA("lava", "Розтікання лави", false),
    WATER("water", "Розтікання води", false),
    PISTON("piston", "Рух поршнів", false),
    EXPLOSIONS("explosions", "Вибухи (крипери, TNT)", false),
    ENDERMAN("enderman", "Крадіжка блоків ендерменами", false),
    CHEST("chest", "Доступ до скринь", true),
    DOOR("door", "Використання дверей", true),
    REDSTONE("redstone", "Використання редстоуну", true),
    ENTER("enter", "Вхід на територію для інших гравців", true);

    private final String key;
    private final String description;
    private final boolean defaultValue;

    /**
     * Filled by the static block below, which runs after all constants exist, so fromKey can rely
     * on it.
     */
    private static final Map<String, Flag> BY_KEY = new HashMap<>();

    static {
        for (Flag flag : values()) {
            BY_KEY.put(flag.key, flag);
        }
    }

    Flag(String key, String description, boolean defaultValue) {
        this.key = key;
        this.description = description;
        this.defaultValue = defaultValue;
    }

    public String getKey() { return key; }
    public String getDescription() { return description; }
    public boolean getDefaultValue() { return defaultValue; }

    /**
     * The key is lowercased first, so "PvP" finds PVP; an unknown key returns null, and a null key
     * throws NullPointerException.
     */
    public static Flag fromKey(String key) {
        return BY_KEY.get(key.toLowerCase());
    }

    public static String getAllKeys() {
        StringBuilder sb = new StringBuilder();
        for (Flag flag : values()) {
            sb.append(flag.key).append(", ");
        }
        // Drops the trailing ", " left by the loop, giving "build, pvp, ..., enter".
        return sb.substring(0, sb.length() - 2);
    }
}
