/*
 * Lazily created singleton that owns two background executors and a main-thread Handler; callers
 * choose serial, parallel, immediate-or-posted UI, or delayed UI execution.
 */
package com.lanrato.riversdk.common.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台线程池与主线程 Handler
 */
public class TaskExecutor {

    /** postDelayed 的默认延时 */
    public static final long DEFAULT_DELAY_MILLIS = 1000;

    private static volatile TaskExecutor instance;

    /**
     * Cached pool: tasks run in parallel and threads are created as needed.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    /** execute 的任务在同一后台线程上依次执行 */
    private final ExecutorService serialExecutor = Executors.newSingleThreadExecutor();

    /**
     * Bound to the main looper, so the singleton can be built from any thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static TaskExecutor getInstance() {
        // Double-checked locking with the volatile field creates exactly one instance.
        if (instance == null) {
            synchronized (TaskExecutor.class) {
                if (instance == null) {
                    instance = new TaskExecutor();
                }
            }
        }
        return instance;
    }

    public void execute(Runnable runnable) {
        serialExecutor.execute(runnable);
    }

    public void runInBackground(Runnable runnable) {
        executor.execute(runnable);
    }

    /** 已在主线程时直接执行 */
    public void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // Runs synchronously here, so code after the call sees its effects; from other threads
            // it runs later on the main thread.
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    public void postDelayed(Runnable runnable) {
        // Always posts, even when already on the main thread, with the fixed 1000 ms delay.
        mainHandler.postDelayed(runnable, DEFAULT_DELAY_MILLIS);
    }
}
