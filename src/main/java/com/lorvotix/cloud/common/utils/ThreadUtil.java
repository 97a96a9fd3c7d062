/*
 * Stops an executor in two stages: a polite shutdown first, then a forced one if tasks outlive the
 * wait. A null or already shut-down pool is left alone.
 */
package com.lorvotix.cloud.common.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 线程工具类
 */
public class ThreadUtil {

    private static final Logger log = LoggerFactory.getLogger(ThreadUtil.class);

    /**
     * 停止线程池: shutdown, wait up to 120 s for running tasks, then shutdownNow and wait again.
     */
    public static void shutdownAndAwaitTermination(ExecutorService pool) {
        if (pool != null && !pool.isShutdown()) {
            pool.shutdown();
            try {
                if (!pool.awaitTermination(120, TimeUnit.SECONDS)) {
                    // shutdownNow interrupts the running tasks and drops the queued ones.
                    pool.shutdownNow();
                    if (!pool.awaitTermination(120, TimeUnit.SECONDS)) {
                        log.info("Pool did not terminate");
                    }
                }
            } catch (InterruptedException ie) {
                pool.shutdownNow();
                // If interrupted while waiting, it forces the stop and sets the flag again for the
                // caller.
                Thread.currentThread().interrupt();
            }
        }
    }
}
