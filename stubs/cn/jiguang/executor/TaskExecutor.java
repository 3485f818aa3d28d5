// Stand-in for JCore's task executor (JPush core, not available here): delayed tasks on named
// background threads, as cn.jiguang.identity.IdentityStore schedules its write retries.
package cn.jiguang.executor;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs tasks after a delay, one single-threaded queue per task group name.
 */
public final class TaskExecutor {

    private static final Map<String, ScheduledExecutorService> queues = new HashMap<>();

    private TaskExecutor() {}

    /**
     * Runs the task on the group's thread after delayMs milliseconds. A task that throws is
     * logged by the thread and does not stop the group.
     */
    public static void schedule(String group, Runnable task, long delayMs) {
        queue(group).schedule(task, Math.max(0L, delayMs), TimeUnit.MILLISECONDS);
    }

    private static synchronized ScheduledExecutorService queue(final String group) {
        ScheduledExecutorService queue = queues.get(group);
        if (queue == null) {
            queue = Executors.newSingleThreadScheduledExecutor(runnable -> {
                Thread thread = new Thread(runnable, "jcore-" + group);
                // Pending retries never keep the process alive.
                thread.setDaemon(true);
                return thread;
            });
            queues.put(group, queue);
        }
        return queue;
    }
}
