/*
 * Stand-in for the WindMill/ToBid ad SDK's task scheduler (com.velrilio.sdk.common.scheduler):
 * init takes an executor, or null for its own single background thread; execute runs a task and
 * then its follow-up on that executor, the follow-up also when the task threw.
 */
package com.velrilio.sdk.common.scheduler;

import com.velrilio.sdk.common.logger.LogFactory;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class SchedulerFactory {
    private static final Scheduler SCHEDULER = new Scheduler();

    public static Scheduler getScheduler() {
        return SCHEDULER;
    }

    public static class Scheduler {
        private Executor executor;

        public synchronized void init(Executor executor) {
            if (executor != null) {
                this.executor = executor;
            } else if (this.executor == null) {
                this.executor = Executors.newSingleThreadExecutor(r -> {
                    Thread thread = new Thread(r, "velrilio-scheduler");
                    thread.setDaemon(true);
                    return thread;
                });
            }
        }

        public synchronized void execute(Runnable task, Runnable then) {
            executor.execute(() -> {
                try {
                    task.run();
                } catch (Throwable e) {
                    LogFactory.getLogger().e("Athena", () -> "Scheduler: task failed: " + e);
                }
                then.run();
            });
        }
    }
}
