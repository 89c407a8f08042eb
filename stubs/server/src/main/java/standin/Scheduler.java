// Stand-in for the Paper server: the scheduler, run on the server thread as ticks pass. Not the real server.
package standin;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/** Tasks due at a tick, some repeating; {@link #tick()} runs the ones that are due. */
final class Scheduler implements BukkitScheduler {
    private final List<Task> tasks = new ArrayList<>();
    private int currentTick;

    int currentTick() {
        return currentTick;
    }

    void tick() {
        currentTick++;
        for (Task task : new ArrayList<>(tasks)) {
            if (task.cancelled || task.due > currentTick) {
                continue;
            }
            if (task.period > 0) {
                task.due = currentTick + task.period;
            } else {
                tasks.remove(task);
            }
            // An exception from a task leaves tick and skips the other due tasks, unlike Paper,
            // which logs it and goes on.
            task.body.run();
        }
        tasks.removeIf(task -> task.cancelled);
    }

    private Task schedule(Plugin plugin, Runnable body, long delay, long period) {
        Task task = new Task(plugin, body, currentTick + Math.max(1, delay), period);
        tasks.add(task);
        return task;
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(plugin, task, 1, 0);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, delay, 0);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        // A negative period repeats every tick here, unlike Paper, which runs such a task once.
        return schedule(plugin, task, delay, Math.max(1, period));
    }

    @Override
    public void cancelTasks(Plugin plugin) {
        tasks.forEach(task -> task.cancelled |= task.owner == plugin);
    }

    /** One scheduled task. */
    private static final class Task implements BukkitTask {
        private final Plugin owner;
        private final Runnable body;
        private long due;
        private final long period;
        private boolean cancelled;

        Task(Plugin owner, Runnable body, long due, long period) {
            this.owner = owner;
            this.body = body;
            this.due = due;
            this.period = period;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }
    }
}
