// Stand-in for the Bukkit API, written for ZenreVia's build and the stand-in server; not the real library.
package org.bukkit.scheduler;

/**
 * A repeating task: first run after delay ticks, then every period ticks until cancelled.
 */
public class BukkitTask {
    private final Runnable runnable;
    private final long period;
    private long wait;
    private boolean cancelled;

    BukkitTask(Runnable runnable, long delay, long period) {
        this.runnable = runnable;
        this.wait = delay;
        this.period = period;
    }

    public void cancel() { cancelled = true; }
    public boolean isCancelled() { return cancelled; }

    /** One tick passes; runs the task when it is due. */
    void tick() {
        if (cancelled || wait-- > 0) return;
        wait = period - 1;
        runnable.run();
    }
}
