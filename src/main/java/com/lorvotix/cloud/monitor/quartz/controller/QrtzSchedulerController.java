/*
 * Reports and switches the Quartz scheduler's standby state through QuartzHandler. The status
 * endpoint reports whether the handler is in standby mode. Start and standby each turn the
 * handler's boolean result into either a success message or a SYSTEM_ERROR failure.
 */
package com.lorvotix.cloud.monitor.quartz.controller;

import com.lorvotix.cloud.common.enums.ResultCode;
import com.lorvotix.cloud.common.model.ReqResult;
import com.lorvotix.cloud.logs.annotation.Log;
import com.lorvotix.cloud.logs.enums.BusinessTypeEnum;
import com.lorvotix.cloud.monitor.quartz.handler.QuartzHandler;

import java.util.HashMap;
import java.util.Map;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 调度
 */
@RestController
@RequestMapping("monitor/quartz/scheduler")
public class QrtzSchedulerController {

    private final QuartzHandler quartzHandler;

    public QrtzSchedulerController(QuartzHandler quartzHandler) {
        this.quartzHandler = quartzHandler;
    }

    @GetMapping("status")
    public ReqResult getStatusScheduler() {
        // In Quartz, a scheduler in standby mode does not fire triggers, so true here means no
        // scheduled jobs are running on their schedule.
        boolean isInStand = quartzHandler.isInStandbyMode();
        Map<String, Object> resultMap = new HashMap<>();
        // Clients read the flag under the key "isInStand" inside a map rather than as a bare
        // boolean.
        resultMap.put("isInStand", isInStand);
        return ReqResult.success(resultMap);
    }

    @PostMapping("start")
    @Log(title = "启动定时器", businessType = BusinessTypeEnum.OTHER)
    public ReqResult startScheduler() {
        // A false result from the handler becomes a SYSTEM_ERROR failure. Exceptions are not
        // caught here.
        return quartzHandler.startScheduler()? ReqResult.success("定时器已启动"):ReqResult.failure(ResultCode.SYSTEM_ERROR, "定时器启动失败");
    }

    @PostMapping("stand")
    @Log(title = "暂停定时器", businessType = BusinessTypeEnum.OTHER)
    public ReqResult standbyScheduler() {
        // This mirrors start. A successful call puts the scheduler into standby, which the status
        // endpoint then reports as true.
        return quartzHandler.standbyScheduler()? ReqResult.success("定时器已暂停"):ReqResult.failure(ResultCode.SYSTEM_ERROR, "定时器暂停失败");
    }
}
