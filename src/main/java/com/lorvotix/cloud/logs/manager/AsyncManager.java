/*
 * Runs background tasks once, 10 ms after they are submitted, on a scheduled pool fetched from
 * Spring by the bean name "scheduledExecutorService". Callers go through the static me(), which
 * replaces the singleton once its pool has stopped. shutdown() stops the pool when the bean is
 * destroyed.
 */
package com.lorvotix.cloud.logs.manager;

import com.lorvotix.cloud.common.utils.SpringUtil;
import com.lorvotix.cloud.common.utils.ThreadUtil;

import jakarta.annotation.PreDestroy;

import java.util.TimerTask;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 异步任务管理器
 */
@Component
public class AsyncManager {

    private static final Logger log = LoggerFactory.getLogger(AsyncManager.class);

    /**
     * 操作延迟10毫秒
     */
    private static final int OPERATE_DELAY_TIME = 10;

    /**
     * 异步操作任务调度线程池
     */
    private ScheduledExecutorService executor = SpringUtil.getBean("scheduledExecutorService");

    /**
     * 单例模式
     */
    private AsyncManager() {
    }

    /**
     * Created when the class loads, and that is when the pool lookup runs, so the Spring context
     * must already be up.
     */
    private static AsyncManager me = new AsyncManager();

    public static AsyncManager me() {
        // After shutdown() the old pool refuses tasks, so a new instance fetches the bean again.
        if (me.executor.isShutdown() || me.executor.isTerminated()) {
            me = new AsyncManager();
        }
        return me;
    }

    /**
     * 执行任务
     *
     * @param timerTask 任务
     */
    public void execute(TimerTask timerTask) {
        // TimerTask serves only as a Runnable here and runs once.
        executor.schedule(timerTask, OPERATE_DELAY_TIME, TimeUnit.MILLISECONDS);
    }

    /**
     * 停止任务线程池
     */
    @PreDestroy
    public void shutdown() {
        log.info("====关闭后台任务线程池====");
        // After this runs, the next me() call sees the stopped pool and rebuilds the singleton.
        ThreadUtil.shutdownAndAwaitTermination(executor);
    }
}
