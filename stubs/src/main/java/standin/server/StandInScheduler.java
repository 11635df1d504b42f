// Stand-in for a Bukkit 1.8 server's scheduler: the main thread ticking 20 times a second, and the async pool.
package standin.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.PriorityQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * Sync tasks run on the main thread at the tick they are due (runTask: the next tick). Async
 * tasks run on a pool: at once when they have no delay, else launched by the main thread when
 * their tick comes. Between ticks the main thread also runs the server's own jobs (console
 * lines), so they never wait for a tick.
 */
final class StandInScheduler implements BukkitScheduler {

    private static final long TICK_NANOS = TimeUnit.MILLISECONDS.toNanos(50);

    private final Object lock = new Object();
    private final PriorityQueue<Task> pending = new PriorityQueue<>(
            Comparator.comparingLong((Task task) -> task.nextRun).thenComparingInt(task -> task.id));
    private final BlockingQueue<Runnable> jobs = new LinkedBlockingQueue<>();
    private final AtomicInteger ids = new AtomicInteger();
    private final AtomicInteger asyncThreads = new AtomicInteger();
    private final ExecutorService pool = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "Async task #" + asyncThreads.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    });

    private volatile Thread mainThread;
    private volatile boolean running;
    private volatile long currentTick = 0;

    void start() {
        running = true;
        mainThread = new Thread(this::loop, "Server thread");
        mainThread.start();
    }

    boolean isPrimaryThread() {
        return Thread.currentThread() == mainThread;
    }

    /** Runs the job on the main thread and returns its result (at once when already on it). */
    <T> T sync(Callable<T> job) {
        if (isPrimaryThread()) {
            try {
                return job.call();
            } catch (RuntimeException ex) {
                throw ex;
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
        }
        if (!running) {
            throw new IllegalStateException("The server's main thread is not running");
        }
        FutureTask<T> future = new FutureTask<>(job);
        jobs.add(future);
        return await(future);
    }

    /** Runs the job on the main thread: now when already on it, else queued without waiting. */
    void post(Runnable job) {
        if (isPrimaryThread()) {
            job.run();
        } else if (running) {
            jobs.add(() -> {
                try {
                    job.run();
                } catch (Throwable ex) {
                    System.err.println("Error on the server thread:");
                    ex.printStackTrace();
                }
            });
        }
    }

    void sync(Runnable job) {
        sync(() -> {
            job.run();
            return null;
        });
    }

    /** Runs the job on the async pool and waits for it. */
    <T> T async(Callable<T> job) {
        FutureTask<T> future = new FutureTask<>(job);
        pool.execute(future);
        return await(future);
    }

    private static <T> T await(FutureTask<T> future) {
        try {
            return future.get();
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(ex);
        } catch (ExecutionException ex) {
            Throwable cause = ex.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new IllegalStateException(cause);
        }
    }

    /** Stops the main thread after the jobs already queued, and the pool after its running tasks (up to 10 s). */
    void shutdown() {
        if (!running) {
            return;
        }
        running = false;
        jobs.add(() -> { });
        if (!isPrimaryThread()) {
            try {
                mainThread.join(10_000);
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            }
        }
        pool.shutdown();
        try {
            pool.awaitTermination(10, TimeUnit.SECONDS);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }

    private void loop() {
        long nextTick = System.nanoTime() + TICK_NANOS;
        while (running) {
            long now = System.nanoTime();
            if (now >= nextTick) {
                tick();
                nextTick += TICK_NANOS;
                if (System.nanoTime() - nextTick > 20 * TICK_NANOS) {
                    // Far behind (a long job): skip the missed ticks rather than running them back to back.
                    nextTick = System.nanoTime() + TICK_NANOS;
                }
                continue;
            }
            try {
                Runnable job = jobs.poll(nextTick - now, TimeUnit.NANOSECONDS);
                if (job != null) {
                    job.run();
                }
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
                return;
            } catch (Throwable ex) {
                System.err.println("Error on the server thread:");
                ex.printStackTrace();
            }
        }
        // Jobs queued before shutdown still run, so no caller waits forever.
        Runnable job;
        while ((job = jobs.poll()) != null) {
            job.run();
        }
    }

    private void tick() {
        currentTick++;
        List<Task> due = new ArrayList<>();
        synchronized (lock) {
            while (!pending.isEmpty() && pending.peek().nextRun <= currentTick) {
                due.add(pending.poll());
            }
        }
        for (Task task : due) {
            if (task.cancelled) {
                continue;
            }
            if (task.sync) {
                task.runNow();
            } else {
                pool.execute(task::runNow);
            }
            if (task.period > 0 && !task.cancelled) {
                task.nextRun = currentTick + task.period;
                synchronized (lock) {
                    pending.add(task);
                }
            }
        }
    }

    private BukkitTask schedule(Plugin plugin, Runnable runnable, boolean sync, long delay, long period) {
        if (plugin == null) {
            throw new IllegalArgumentException("Plugin cannot be null");
        }
        if (runnable == null) {
            throw new IllegalArgumentException("Task cannot be null");
        }
        Task task = new Task(ids.incrementAndGet(), plugin, runnable, sync, period);
        if (!sync && delay <= 0 && period <= 0) {
            pool.execute(task::runNow);
            return task;
        }
        // A sync task without delay runs on the next tick; otherwise the delay counts ticks from now.
        task.nextRun = currentTick + Math.max(1, delay);
        synchronized (lock) {
            pending.add(task);
        }
        return task;
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(plugin, task, true, 0, -1);
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        return schedule(plugin, task, false, 0, -1);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, true, delay, -1);
    }

    @Override
    public BukkitTask runTaskLaterAsynchronously(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, false, delay, -1);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        // A period of 0 or less becomes 1 here, so a period of -1 repeats every tick. On a Bukkit
        // server, runTaskTimer treats a period of -1 or less as a task that runs only once.
        return schedule(plugin, task, true, delay, Math.max(1, period));
    }

    @Override
    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, false, Math.max(1, delay), Math.max(1, period));
    }

    @Override
    public void cancelTask(int taskId) {
        // Only tasks still waiting in the queue are found here. That misses an async task started
        // at once, and a task being run on the current tick, such as a timer cancelling itself by
        // id from inside its own run; tick then queues that timer again. A Bukkit server's
        // cancelTask also cancels running tasks, which this stub does not.
        synchronized (lock) {
            for (Task task : pending) {
                if (task.id == taskId) {
                    task.cancel();
                }
            }
        }
    }

    @Override
    public void cancelTasks(Plugin plugin) {
        // Like cancelTask, this reaches only queued tasks. Async tasks already started on the
        // pool, and timers taken out for the tick in progress, are not flagged, so those timers
        // are queued again after they run.
        synchronized (lock) {
            for (Task task : pending) {
                if (task.plugin == plugin) {
                    task.cancelled = true;
                }
            }
            pending.removeIf(task -> task.plugin == plugin);
        }
    }

    private final class Task implements BukkitTask {

        private final int id;
        private final Plugin plugin;
        private final Runnable runnable;
        private final boolean sync;
        private final long period;
        private volatile long nextRun;
        private volatile boolean cancelled;

        Task(int id, Plugin plugin, Runnable runnable, boolean sync, long period) {
            this.id = id;
            this.plugin = plugin;
            this.runnable = runnable;
            this.sync = sync;
            this.period = period;
        }

        void runNow() {
            if (cancelled) {
                return;
            }
            try {
                runnable.run();
            } catch (Throwable ex) {
                System.err.println("Task #" + id + " for " + plugin.getName() + " generated an exception");
                ex.printStackTrace();
            }
        }

        @Override
        public int getTaskId() {
            return id;
        }

        @Override
        public Plugin getOwner() {
            return plugin;
        }

        @Override
        public boolean isSync() {
            return sync;
        }

        @Override
        public void cancel() {
            cancelled = true;
            synchronized (lock) {
                pending.remove(this);
            }
        }
    }
}
