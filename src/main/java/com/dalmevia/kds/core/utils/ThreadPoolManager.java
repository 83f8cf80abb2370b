/*
 * Holds three process-wide executors built once at class load: a bounded pool whose overflow tasks
 * are dropped, an unbounded cached pool whose threads log uncaught throwables, and a single-thread
 * executor for ordered work. The two custom factories give threads numbered names and make them
 * non-daemon, so live pool threads keep the JVM running.
 */
package com.dalmevia.kds.core.utils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class ThreadPoolManager {

    private static final long KEEP_ALIVE = 1L;
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * At least 3 core threads. With 4 CPUs this gives max(5, 3) = 5 core threads and, below, 4 * 2
     * + 1 = 9 maximum threads; a single CPU gives 3 and 5.
     */
    private static final int CORE_POOL_SIZE = Math.max(CPU_COUNT + 1, 3);
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT > 1 ? CPU_COUNT * 2 + 1 : 5;
    /**
     * Bounded at 128, so threads above the core size only start once this queue is full.
     */
    private static final BlockingQueue<Runnable> WORK_QUEUE = new LinkedBlockingQueue<>(128);
    /**
     * The counter belongs to this one factory instance, so EXECUTOR's thread names run T1, T2 and
     * so on for the life of the process.
     */
    static final ThreadFactory THREAD_FACTORY =  new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r,"CpsThreadPool#T" + mCount.getAndIncrement());
            thread.setPriority(Thread.NORM_PRIORITY);
            thread.setDaemon(false);
            return thread;
        }
    };

    /**
     * Once all maximum threads are busy and 128 tasks are queued, DiscardPolicy drops further
     * submissions without an exception, so callers get no signal. Threads above core size end
     * after 1 idle second.
     */
    public static final ExecutorService EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE,
            MAXIMUM_POOL_SIZE,
            KEEP_ALIVE,
            TimeUnit.SECONDS,
            WORK_QUEUE,
            THREAD_FACTORY,
            new ThreadPoolExecutor.DiscardPolicy()
    );

    private static final CachedThreadFactory cachedThreadFactory = new
            CachedThreadFactory("CpsCachedThreadPool#T");

    public static final ExecutorService CACHED_EXECUTOR_SERVICE = Executors
            .newCachedThreadPool(cachedThreadFactory);

    /**
     * Uses the default thread factory, so its thread gets neither the custom name nor the
     * uncaught-exception logging.
     */
    public static final ExecutorService SINGLE_EXECUTOR = Executors.newSingleThreadExecutor();

    static class CachedThreadFactory implements ThreadFactory {
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final String namePrefix;
        private final int priority;
        private final boolean daemon;

        public CachedThreadFactory(String namePrefix, int priority, boolean daemon) {
            this.namePrefix = namePrefix;
            this.priority = priority;
            this.daemon = daemon;
        }

        public CachedThreadFactory(String namePrefix) {
            this(namePrefix, Thread.NORM_PRIORITY, false);
        }

        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, namePrefix + "-" + threadNumber.getAndIncrement
                    ());
            thread.setPriority(priority);
            thread.setDaemon(daemon);
            // Only throwables escaping a runnable passed to execute() reach this handler; submit()
            // captures them in the returned Future instead.
            thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable ex) {
                    LogUtil.e("CachedThreadFactory", "Thread#" + thread + " , throws:" + ex);
                }
            });
            return thread;
        }
    }

}
