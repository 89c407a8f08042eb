// Stand-in for the Paper server: the scheduler, run on the server thread as ticks pass. Not the real server.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/** Tasks due at a tick, some repeating; {@link #tick()} runs the ones that are due. */
final class Scheduler implements BukkitScheduler {
    private final List<Task> tasks = new ArrayList<>();
    private int currentTick;
    private int nextId = 1;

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
            task.body.accept(task);
        }
        tasks.removeIf(task -> task.cancelled);
    }

    private Task schedule(Plugin plugin, Consumer<BukkitTask> body, long delay, long period) {
        Task task = new Task(nextId++, plugin, body, currentTick + Math.max(1, delay), period);
        tasks.add(task);
        return task;
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(plugin, t -> task.run(), 1, 0);
    }

    @Override
    public void runTask(Plugin plugin, Consumer<? super BukkitTask> task) {
        schedule(plugin, task::accept, 1, 0);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, t -> task.run(), delay, 0);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, t -> task.run(), delay, Math.max(1, period));
    }

    @Override
    public void cancelTasks(Plugin plugin) {
        tasks.forEach(task -> task.cancelled |= task.owner == plugin);
    }

    @Override
    public void cancelTask(int taskId) {
        tasks.forEach(task -> task.cancelled |= task.id == taskId);
    }

    /** One scheduled task. */
    private static final class Task implements BukkitTask {
        private final int id;
        private final Plugin owner;
        private final Consumer<BukkitTask> body;
        private long due;
        private final long period;
        private boolean cancelled;

        Task(int id, Plugin owner, Consumer<BukkitTask> body, long due, long period) {
            this.id = id;
            this.owner = owner;
            this.body = body;
            this.due = due;
            this.period = period;
        }

        @Override
        public int getTaskId() {
            return id;
        }

        @Override
        public Plugin getOwner() {
            return owner;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }
    }
}
