// Stand-in for the Bukkit API, written for ZenreVia's build and the stand-in server; not the real library.
package org.bukkit.plugin;

public interface Plugin {
    String getName();
}
