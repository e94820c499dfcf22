/*
 * Runs background work in one of two ways: at once on a pool that grows its threads as needed, or
 * one task at a time, in submission order, on a single worker shared by every caller of add.
 */
package com.belbetra.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台任务
 */
public class CldTask {
    /** 并行任务 */
    private static final ExecutorService pool = Executors.newCachedThreadPool();
    /** 顺序执行的排队任务 */
    private static final ExecutorService queue = Executors.newSingleThreadExecutor();

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag, so callers can still see the interruption after the
            // sleep ends early.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * 在工作线程上立即执行
     */
    public static void execute(Runnable task) {
        pool.execute(task);
    }

    /**
     * 加入后台队列依次执行
     */
    public static void add(Runnable task) {
        queue.execute(task);
    }
}
