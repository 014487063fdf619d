/*
 * Keeps pending resupply tasks in insertion order in a list and hands them out first-in first-out
 * through poll, while insert lets a task go in at a chosen index. Null tasks are ignored by
 * enqueue, insert and remove.
 */
package com.lanrato.riversdk.core.resupply.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 补单队列
 */
@Deprecated
public class ResupplyQueue {
    public static final String QUEUE_NAME = "ResupplyQueue";
    private List<ResupplyTask> tasks = new ArrayList<>();

    public ResupplyQueue() {
        super();

        clear();
    }

    /**
     * 补单队列放入任务
     */
    public void enqueue(ResupplyTask task) {
        if (task == null || tasks == null) {
            return;
        }

        tasks.add(task);
    }

    /**
     * 插入任务，带下标的
     */
    public void insert(ResupplyTask task, int index) {
        if (task == null || tasks == null) {
            return;
        }

        // 根据任务个数来添加任务
        if (tasks.size() > 0) {
            // With a non-empty list the index goes straight to List.add, so it must lie between 0
            // and size; on an empty list the index is ignored.
            tasks.add(index, task);
        } else {
            tasks.add(task);
        }
    }


    /**
     * 根据指定对象删除任务
     */
    public ResupplyTask remove(ResupplyTask task) {
        //判断task是否存在List中
        if (task != null && tasks != null && tasks.contains(task)) {
            tasks.remove(task);
        }

        // Returns the argument whether or not it was in the queue.
        return task;
    }

    /**
     * 队列头pop出一个任务
     */
    public ResupplyTask poll() {
        if (tasks != null && tasks.size() > 0) {
            return tasks.remove(0);
        }
        return null;
    }

    /**
     * 清空队列
     */
    public void clear() {
        if (tasks != null) {
            tasks.clear();
        }
    }

    /**
     * 获取list大小
     */
    public int size() {
        if (tasks != null) {
            return tasks.size();
        }
        return 0;
    }
}
