/*
 * Holds four static, process-wide executors and exposes them through static helpers: a bounded
 * general pool, a cached pool for bursts, a two-thread scheduler and a single-thread serial
 * scheduler. Sizes come from the CPU count; on 4 cores the general pool keeps 5 core threads, can
 * grow to 9, and the cached pool caps at min(36, 50) = 36. The pools are final and created when
 * the class loads, so after shutdown or shutdownNow they cannot be restarted.
 */
package com.drataro.core.utils;

import com.drataro.commonsdk.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 线程池管理器
 * <p>
 * 提供全局线程池，用于执行各种后台任务。
 */
public final class ThreadPoolManager {

    // CPU核心数
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    
    // 核心线程数：CPU核心数 + 1（单核时为2）
    private static final int CORE_POOL_SIZE = CPU_COUNT == 1 ? 2 : CPU_COUNT + 1;
    
    // 最大线程数：CPU核心数 * 2 + 1
    private static final int MAX_POOL_SIZE = CPU_COUNT * 2 + 1;
    
    // 线程空闲存活时间（秒）
    private static final long KEEP_ALIVE = 1L;
    
    // 线程工厂，用于创建线程并设置线程名称
    private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        // The counter is shared by the general, cached and two-thread scheduled pools, so
        // "ThreadPool-N" names are unique across all three, not per pool.
        private final AtomicInteger count = new AtomicInteger(1);
        
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "ThreadPool-" + count.getAndIncrement());
            thread.setPriority(Thread.NORM_PRIORITY);
            return thread;
        }
    };
    
    // 普通线程池（用于后台任务）
    private static final ExecutorService EXECUTOR = new ThreadPoolExecutor(
            CORE_POOL_SIZE,
            MAX_POOL_SIZE,
            KEEP_ALIVE,
            TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(128), // 任务队列，使用有界队列防止内存溢出
            THREAD_FACTORY,
            new ThreadPoolExecutor.CallerRunsPolicy() // 拒绝策略：由调用线程执行
    );
    
    // 缓存线程池（用于需要快速响应的任务）
    private static final ExecutorService CACHED_EXECUTOR = new ThreadPoolExecutor(
            0,
            Math.min(MAX_POOL_SIZE * 4, 50), // 限制最大线程数，防止资源耗尽
            60L,
            TimeUnit.SECONDS,
            new SynchronousQueue<>(),
            THREAD_FACTORY,
            new ThreadPoolExecutor.AbortPolicy() // 拒绝策略：抛出异常
    );
    
    // 定时任务线程池（用于延迟任务和周期性任务）
    private static final ScheduledExecutorService SCHEDULED_EXECUTOR =
            new ScheduledThreadPoolExecutor(2, THREAD_FACTORY, new ThreadPoolExecutor.AbortPolicy());
    
    // 单线程定时任务线程池（用于需要串行执行的定时任务）
    private static final ScheduledExecutorService SINGLE_SCHEDULED_EXECUTOR =
            new ScheduledThreadPoolExecutor(1, new ThreadFactory() {
                // A separate counter, so the serial scheduler's threads are numbered on their own.
                private final AtomicInteger count = new AtomicInteger(1);

                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "SingleScheduled-" + count.getAndIncrement());
                    thread.setPriority(Thread.NORM_PRIORITY);
                    // As daemon threads, they do not keep the JVM alive, so tasks still pending at
                    // exit may never run.
                    thread.setDaemon(true); // 守护线程
                    // Logs once per thread created, normally on the first task scheduled.
                    Logger.i("当前线程: " + thread.getName() + ", ID: " + thread.getId());
                    return thread;
                }
            }, new ThreadPoolExecutor.AbortPolicy());

    /**
     * The private constructor allows no instances; every use goes through the static methods.
     */
    private ThreadPoolManager() {
    }

    /**
     * 执行普通任务
     *
     * @param runnable 要执行的任务
     */
    public static void execute(Runnable runnable) {
        // Work goes to core threads first, then to the 128-slot queue, and extra threads start
        // only when that queue is full. On 4 cores, 5 running + 128 queued + 4 extra = 137 tasks,
        // and the 138th runs on the caller's thread under CallerRunsPolicy. After shutdown, that
        // policy drops the task without running it.
        EXECUTOR.execute(runnable);
    }

    /**
     * 提交Callable任务并返回Future
     *
     * @param callable 要执行的任务
     * @param <T>      返回值类型
     * @return Future对象
     */
    public static <T> Future<T> submit(Callable<T> callable) {
        // Exceptions are captured in the Future, not thrown. When the caller runs the task because
        // the pool is saturated, the returned Future is already done.
        return EXECUTOR.submit(callable);
    }

    /**
     * 执行缓存任务（适用于需要快速响应的任务）
     *
     * @param runnable 要执行的任务
     */
    public static void executeCached(Runnable runnable) {
        // With 0 core threads and a SynchronousQueue, each task goes to an idle thread or a new
        // one. Past the thread cap, AbortPolicy throws RejectedExecutionException to the caller;
        // idle threads exit after 60 seconds.
        CACHED_EXECUTOR.execute(runnable);
    }

    /**
     * 提交缓存任务并返回Future
     *
     * @param callable 要执行的任务
     * @param <T>      返回值类型
     * @return Future对象
     */
    public static <T> Future<T> submitCached(Callable<T> callable) {
        // Rejection here also throws from submit itself, before any Future is returned.
        return CACHED_EXECUTOR.submit(callable);
    }

    /**
     * 延迟执行任务
     *
     * @param runnable 要执行的任务
     * @param delay    延迟时间
     * @param unit     时间单位
     * @return ScheduledFuture对象
     */
    public static ScheduledFuture<?> schedule(Runnable runnable, long delay, TimeUnit unit) {
        // The scheduler's delay queue is unbounded, so AbortPolicy only fires after shutdown; only
        // 2 threads run due tasks at a time.
        return SCHEDULED_EXECUTOR.schedule(runnable, delay, unit);
    }

    /**
     * 周期性执行任务（固定频率）
     *
     * @param runnable     要执行的任务
     * @param initialDelay 初始延迟时间
     * @param period       执行周期
     * @param unit         时间单位
     * @return ScheduledFuture对象
     */
    public static ScheduledFuture<?> scheduleAtFixedRate(Runnable runnable, long initialDelay, 
                                                         long period, TimeUnit unit) {
        // A run that overruns its period delays the next one instead of overlapping it; a thrown
        // exception stops all later runs.
        return SCHEDULED_EXECUTOR.scheduleAtFixedRate(runnable, initialDelay, period, unit);
    }

    /**
     * 周期性执行任务（固定延迟）
     *
     * @param runnable     要执行的任务
     * @param initialDelay 初始延迟时间
     * @param delay        每次执行完成后到下次执行开始的延迟
     * @param unit         时间单位
     * @return ScheduledFuture对象
     */
    public static ScheduledFuture<?> scheduleWithFixedDelay(Runnable runnable, long initialDelay, 
                                                            long delay, TimeUnit unit) {
        // The delay counts from the end of each run; as with fixed rate, a thrown exception ends
        // the series.
        return SCHEDULED_EXECUTOR.scheduleWithFixedDelay(runnable, initialDelay, delay, unit);
    }

    /**
     * 延迟执行任务（单线程串行执行）
     * <p>
     * 适用于需要串行执行的耗时任务，避免多线程定时池导致的并发问题。
     * 使用单线程池确保同一时间只有一个定时任务在执行。
     *
     * @param runnable 要执行的任务
     * @param delay    延迟时间
     * @param unit     时间单位
     * @return ScheduledFuture对象
     */
    public static ScheduledFuture<?> scheduleSingle(Runnable runnable, long delay, TimeUnit unit) {
        // On the single serial thread, a long task holds up every other task queued here.
        return SINGLE_SCHEDULED_EXECUTOR.schedule(runnable, delay, unit);
    }

    /**
     * 周期性执行任务（单线程串行执行，固定频率）
     * <p>
     * 适用于需要串行执行的周期性任务。
     * 使用单线程池确保同一时间只有一个定时任务在执行。
     *
     * @param runnable     要执行的任务
     * @param initialDelay 初始延迟时间
     * @param period       执行周期
     * @param unit         时间单位
     * @return ScheduledFuture对象
     */
    public static ScheduledFuture<?> scheduleSingleAtFixedRate(Runnable runnable, long initialDelay, 
                                                                long period, TimeUnit unit) {
        // Runs never overlap; late runs queue behind the current one on the single thread.
        return SINGLE_SCHEDULED_EXECUTOR.scheduleAtFixedRate(runnable, initialDelay, period, unit);
    }

    /**
     * 周期性执行任务（单线程串行执行，固定延迟）
     * <p>
     * 适用于需要串行执行的周期性任务。每次执行完成后，等待指定的延迟时间再执行下一次。
     * 使用单线程池确保同一时间只有一个定时任务在执行。
     *
     * @param runnable     要执行的任务
     * @param initialDelay 初始延迟时间
     * @param delay        每次执行完成后到下次执行开始的延迟
     * @param unit         时间单位
     * @return ScheduledFuture对象
     */
    public static ScheduledFuture<?> scheduleSingleWithFixedDelay(Runnable runnable, long initialDelay, 
                                                                   long delay, TimeUnit unit) {
        // The next run starts only after the given delay following the previous run's end.
        return SINGLE_SCHEDULED_EXECUTOR.scheduleWithFixedDelay(runnable, initialDelay, delay, unit);
    }

    /**
     * 关闭所有线程池
     */
    public static void shutdown() {
        // Queued tasks still finish. In the scheduled pools, pending delayed tasks still run but
        // periodic ones are cancelled, following ScheduledThreadPoolExecutor defaults.
        EXECUTOR.shutdown();
        CACHED_EXECUTOR.shutdown();
        SCHEDULED_EXECUTOR.shutdown();
        SINGLE_SCHEDULED_EXECUTOR.shutdown();
    }

    /**
     * 立即关闭所有线程池（不等待正在执行的任务完成）
     */
    public static List<Runnable> shutdownNow() {
        // Running tasks are interrupted; the list holds tasks from all four pools that never
        // started.
        List<Runnable> tasks = new ArrayList<>();
        tasks.addAll(EXECUTOR.shutdownNow());
        tasks.addAll(CACHED_EXECUTOR.shutdownNow());
        tasks.addAll(SCHEDULED_EXECUTOR.shutdownNow());
        tasks.addAll(SINGLE_SCHEDULED_EXECUTOR.shutdownNow());
        return tasks;
    }
}
