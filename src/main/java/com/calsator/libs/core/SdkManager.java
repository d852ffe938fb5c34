/*
 * Lazily creates one cached thread pool and runs tasks on it. execute calls start itself, and
 * start is synchronized, so concurrent first calls still create a single pool.
 */
package com.calsator.libs.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * SDK的后台线程池，网络请求都在这里执行
 */
public class SdkManager {
    private static final SdkManager instance = new SdkManager();

    private ExecutorService executor;

    public static SdkManager getInstance() {
        return instance;
    }

    public synchronized void start() {
        if (executor == null) {
            // A cached pool adds threads as tasks arrive and reuses idle ones.
            executor = Executors.newCachedThreadPool();
        }
    }

    public void execute(Runnable task) {
        start();
        executor.execute(task);
    }
}
