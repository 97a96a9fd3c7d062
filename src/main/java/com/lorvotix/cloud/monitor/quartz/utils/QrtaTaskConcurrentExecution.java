package com.lorvotix.cloud.monitor.quartz.utils;

/**
 * 定时任务（允许并发执行）
 */
public class QrtaTaskConcurrentExecution extends AbstractQrtzTaskJob {
}
