/*
 * Provides the shared executor for background logging tasks under the bean name
 * "scheduledExecutorService".
 */
package com.lorvotix.cloud.logs.manager;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.concurrent.CustomizableThreadFactory;

/**
 * 后台任务线程池：AsyncManager 按名称 "scheduledExecutorService" 取用
 */
@Configuration
public class ThreadPoolConfig {

    /**
     * 核心线程数
     */
    private static final int CORE_POOL_SIZE = 10;

    @Bean(name = "scheduledExecutorService")
    public ScheduledExecutorService scheduledExecutorService() {
        // The thread count is fixed at CORE_POOL_SIZE, because this executor's queue is unbounded.
        // Thread names run schedule-pool-1, schedule-pool-2 and so on.
        return new ScheduledThreadPoolExecutor(CORE_POOL_SIZE, new CustomizableThreadFactory("schedule-pool-"));
    }
}
