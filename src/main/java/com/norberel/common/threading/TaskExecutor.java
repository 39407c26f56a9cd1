/*
 * Presets a ThreadPoolExecutor with an unbounded LinkedBlockingDeque and a 60-second keep-alive.
 * The no-argument constructor gives a single worker, and the byte constructor gives two core
 * threads. Because the queue never reports full, extra tasks wait in it instead of starting
 * threads beyond the core count.
 */
package com.norberel.common.threading;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 任务处理器
 */
public final class TaskExecutor extends ThreadPoolExecutor {

    private static final TimeUnit keepAliveUnit = TimeUnit.SECONDS;

    public TaskExecutor() {
        this(new LinkedBlockingDeque<Runnable>());
    }

    private TaskExecutor(BlockingQueue<Runnable> workQueue) {
        this(1,
                1,
                keepAliveUnit,
                workQueue);
    }

    /**
     * The byte argument only selects this overload, and its value is not read.
     */
    public TaskExecutor(byte flag) {
        this(2,
                5,
                keepAliveUnit,
                new LinkedBlockingDeque<Runnable>());
    }

    private TaskExecutor(int corePoolSize,
                         int maximumPoolSize,
                         TimeUnit unit,
                         BlockingQueue<Runnable> workQueue) {
        // Keep-alive is 60 in the given unit, so with SECONDS an idle thread above the core count
        // ends after one minute.
        super(corePoolSize,
                maximumPoolSize,
                60L,
                unit,
                workQueue);
    }
}
