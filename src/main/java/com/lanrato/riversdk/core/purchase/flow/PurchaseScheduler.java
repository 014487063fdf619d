/*
 * A singleton that runs PurchaseTask objects either on one shared daemon worker thread or on the
 * main thread. enqueue adds a task to a locked pending list and posts a main-thread step that
 * takes the oldest pending task, so each post starts at most one task. start pulls a given pending
 * task out and runs it immediately, and cancelTasks drops pending tasks by name. A task already
 * taken from the list runs regardless.
 */
package com.lanrato.riversdk.core.purchase.flow;

import android.os.Handler;
import android.os.Looper;

import com.lanrato.riversdk.common.log.LogHelper;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 支付任务调度: enqueue 的任务按顺序执行; start 让已入队的任务立即执行。
 * runOnWorkThread 为 true 的任务在工作线程执行, 否则在主线程。
 */
public class PurchaseScheduler {
    private static final String TAG = "PurchaseScheduler";

    private static final PurchaseScheduler instance = new PurchaseScheduler();

    private final LinkedList<PurchaseTask> pending = new LinkedList<PurchaseTask>();
    /**
     * Bound to the main looper, so posted steps run on the UI thread whatever thread enqueue is
     * called from.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * With a single thread, work-thread tasks run one at a time in submission order. As a daemon
     * thread, it does not keep the process alive.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, TAG);
            thread.setDaemon(true);
            return thread;
        }
    });

    private PurchaseScheduler() {
    }

    public static PurchaseScheduler getInstance() {
        return instance;
    }

    public void enqueue(PurchaseTask task) {
        synchronized (pending) {
            pending.add(task);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                PurchaseTask next;
                synchronized (pending) {
                    // Each post takes whatever is oldest at that moment, not necessarily the task
                    // that posted it. After start or cancelTasks removes a task, the post finds
                    // the next task or nothing.
                    next = pending.poll();
                }
                if (next != null) {
                    execute(next);
                }
            }
        });
    }

    public void start(PurchaseTask task) {
        boolean queued;
        synchronized (pending) {
            // remove matches with the task's equals. A task that is not pending, because it was
            // never queued, already taken or cancelled, is not run.
            queued = pending.remove(task);
        }
        if (queued) {
            execute(task);
        }
    }

    public void cancelTasks(String name) {
        synchronized (pending) {
            Iterator<PurchaseTask> iterator = pending.iterator();
            while (iterator.hasNext()) {
                // Every pending task with an equal name is removed, and the posts already made for
                // them find other tasks or nothing.
                if (iterator.next().getName().equals(name)) {
                    iterator.remove();
                }
            }
        }
    }

    private void execute(final PurchaseTask task) {
        LogHelper.d(TAG, "execute task=" + task.getName() + " workThread=" + task.runOnWorkThread());
        if (task.runOnWorkThread()) {
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    task.run();
                }
            });
        } else if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    task.run();
                }
            });
        }
    }
}
