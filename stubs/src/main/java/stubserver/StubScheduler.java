// Host side of the Spigot API stand-in: org.bukkit.scheduler.BukkitScheduler whose tasks run only when the host ticks.
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * Queues tasks by due tick; they run only when StubServer calls tick(), never on a clock of their
 * own.
 */
final class StubScheduler implements BukkitScheduler {
    private final StubServer server;
    private final List<Task> tasks = new ArrayList<>();
    private long tick;
    private int nextId = 1;

    StubScheduler(StubServer server) { this.server = server; }

    @Override public BukkitTask runTask(Plugin plugin, Runnable r) { return schedule(plugin, r, 1, 0); }
    @Override public BukkitTask runTaskLater(Plugin plugin, Runnable r, long delay) { return schedule(plugin, r, delay, 0); }
    @Override public BukkitTask runTaskTimer(Plugin plugin, Runnable r, long delay, long period) {
        return schedule(plugin, r, delay, Math.max(1, period));
    }

    private Task schedule(Plugin plugin, Runnable r, long delay, long period) {
        // No check that the plugin is enabled, unlike Bukkit, which throws when a disabled plugin
        // schedules a task.
        Task task = new Task(nextId++, plugin, r, tick + Math.max(1, delay), period);
        tasks.add(task);
        return task;
    }

    @Override
    public void cancelTasks(Plugin plugin) {
        for (Task t : tasks) if (t.owner == plugin) t.cancelled = true;
        tasks.removeIf(t -> t.cancelled);
    }

    /** One tick passes: every task due by now runs, in order of due tick and id. */
    void tick() {
        tick++;
        List<Task> due = new ArrayList<>();
        for (Task t : tasks) if (!t.cancelled && t.due <= tick) due.add(t);
        due.sort(Comparator.comparingLong((Task t) -> t.due).thenComparingInt(t -> t.id));
        for (Task t : due) {
            if (t.cancelled) continue;
            if (t.period > 0) t.due += t.period; else t.cancelled = true;
            if (!t.owner.isEnabled()) continue;
            try {
                t.runnable.run();
            } catch (Throwable e) {
                server.printError("Task #" + t.id + " of " + t.owner.getName() + " threw an exception", e);
            }
        }
        tasks.removeIf(t -> t.cancelled);
    }

    private static final class Task implements BukkitTask {
        private final int id;
        private final Plugin owner;
        private final Runnable runnable;
        private final long period;
        private long due;
        private boolean cancelled;

        Task(int id, Plugin owner, Runnable runnable, long due, long period) {
            this.id = id;
            this.owner = owner;
            this.runnable = runnable;
            this.due = due;
            this.period = period;
        }

        @Override public int getTaskId() { return id; }
        @Override public Plugin getOwner() { return owner; }
        @Override public boolean isCancelled() { return cancelled; }
        @Override public void cancel() { cancelled = true; }
    }
}
