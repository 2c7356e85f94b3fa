// Stand-in for the Bukkit API, written for ZenreVia's build and the stand-in server; not the real library.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

/**
 * Runs the scheduled tasks, one tick at a time, when the server ticks.
 */
public class BukkitScheduler {
    private final List<BukkitTask> tasks = new ArrayList<>();

    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        BukkitTask scheduled = new BukkitTask(task, delay, period);
        tasks.add(scheduled);
        return scheduled;
    }

    public void tick() {
        for (BukkitTask task : new ArrayList<>(tasks)) {
            task.tick();
        }
        tasks.removeIf(BukkitTask::isCancelled);
    }
}
