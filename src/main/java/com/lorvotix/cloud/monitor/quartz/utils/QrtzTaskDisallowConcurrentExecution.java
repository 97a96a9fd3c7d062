package com.lorvotix.cloud.monitor.quartz.utils;

import org.quartz.DisallowConcurrentExecution;

/**
 * 定时任务（禁止并发执行）
 */
@DisallowConcurrentExecution
public class QrtzTaskDisallowConcurrentExecution extends AbstractQrtzTaskJob {
}
