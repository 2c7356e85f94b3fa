/*
 * Starts a repeating task tied to one player and hands back a single cancel handle, whichever
 * scheduler runs it. runPlayerRepeating first asks the player object, by reflection, for an entity
 * scheduler with a runAtFixedRate method; if a reflective step fails, that attempt yields null and
 * the task goes to the global Bukkit scheduler instead. Delay and period are passed unchanged to
 * the scheduler that is used.
 */
package com.zenrevia.utils;

import com.zenrevia.ZenreVia;

import java.lang.reflect.Method;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

/**
 * Compatibility layer for periodic entity tasks.
 *
 * <p>Uses the Folia entity scheduler when the player exposes one, found by
 * reflection; otherwise falls back to the normal Bukkit scheduler.</p>
 */
public final class TaskScheduler {

    private TaskScheduler() {}

    public interface TaskHandle {
        void cancel();
    }

    public static TaskHandle runPlayerRepeating(ZenreVia plugin,
                                                Player player,
                                                Runnable task,
                                                long delay,
                                                long period) {
        // A null handle means the entity scheduler route could not be used, so the Bukkit timer
        // takes over.
        TaskHandle entityHandle = tryRunFoliaEntityTask(plugin, player, task, delay, period);
        if (entityHandle != null) return entityHandle;

        BukkitTask bukkitTask = Bukkit.getScheduler().runTaskTimer(plugin, task, delay, period);
        return bukkitTask::cancel;
    }

    private static TaskHandle tryRunFoliaEntityTask(ZenreVia plugin,
                                                    Player player,
                                                    Runnable task,
                                                    long delay,
                                                    long period) {
        try {
            Method getScheduler = player.getClass().getMethod("getScheduler");
            Object entityScheduler = getScheduler.invoke(player);
            Class<?> entitySchedulerClass = entityScheduler.getClass();
            Method runAtFixedRate = entitySchedulerClass.getMethod("runAtFixedRate",
                Plugin.class,
                Consumer.class,
                Runnable.class,
                long.class,
                long.class);

            // The task is wrapped so that it ignores the argument the scheduler passes in, and an
            // empty runnable fills the third parameter.
            Object result = runAtFixedRate.invoke(entityScheduler,
                plugin,
                (Consumer<Object>) ignored -> task.run(),
                (Runnable) () -> {},
                delay,
                period);

            Method cancel = result.getClass().getMethod("cancel");
            // Errors raised while cancelling are swallowed, so callers can cancel without handling
            // reflection exceptions.
            return () -> {
                try {
                    cancel.invoke(result);
                } catch (Exception ignored) {
                }
            };
        } catch (ReflectiveOperationException | LinkageError ignored) {
            // LinkageError is caught as well, so a class that cannot be linked still leads to the
            // Bukkit fallback instead of failing the call.
            return null;
        }
    }
}
