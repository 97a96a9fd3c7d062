/*
 * Exposes HTTP endpoints that report whether the scheduler is in standby and switch it between
 * running and standby. Each endpoint delegates to the injected handler and wraps the outcome in an
 * AjaxResult. Start and standby requests are also recorded through the Log annotation as
 * management operations.
 */
package com.lorvotix.cloud.monitor.quartz.controller;

import com.lorvotix.cloud.common.annotation.Log;
import com.lorvotix.cloud.common.dto.AjaxResult;
import com.lorvotix.cloud.common.enums.BusinessTypeEnum;
import com.lorvotix.cloud.common.enums.OperatorTypeEnum;
import com.lorvotix.cloud.common.enums.ResultCode;
import com.lorvotix.cloud.monitor.quartz.handler.QuartzHandler;

import java.util.HashMap;
import java.util.Map;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/** 定时器处理 */
@RestController
@RequestMapping("monitor/quartz/scheduler")
public class QuartzSchedulerController {

    private final QuartzHandler quartzHandler;

    /**
     * The handler arrives through constructor injection and is held in a final field, so every
     * request uses the same instance.
     */
    public QuartzSchedulerController(QuartzHandler quartzHandler) {
        this.quartzHandler = quartzHandler;
    }

    /**
     * 获得调度器的状态
     */
    @GetMapping("status")
    public AjaxResult getStatusScheduler() {
        boolean isInStand = quartzHandler.isInStandbyMode();
        // The flag is wrapped in a map so the response body carries it under the key "isInStand"
        // rather than as a bare boolean.
        Map<String, Object> resultMap = new HashMap<>();
        resultMap.put("isInStand", isInStand);
        return AjaxResult.success(resultMap);
    }

    /** 开启定时器 */
    @PostMapping("start")
    @Log(title = "启动定时器", businessType = BusinessTypeEnum.OTHER, operatorType = OperatorTypeEnum.MANAGE)
    public AjaxResult startScheduler() {
        // A false return from the handler becomes a SYSTEM_ERROR failure response, so callers see
        // an error result rather than an exception.
        return quartzHandler.startScheduler() ? AjaxResult.success("定时器已启动") : AjaxResult.failure(ResultCode.SYSTEM_ERROR, "定时器启动失败");
    }

    /** 暂停全部定时器 */
    @PostMapping("stand")
    @Log(title = "暂停定时器", businessType = BusinessTypeEnum.OTHER, operatorType = OperatorTypeEnum.MANAGE)
    public AjaxResult standbyScheduler() {
        // Handled like start: true gives a success message, and false gives a SYSTEM_ERROR
        // failure.
        return quartzHandler.standbyScheduler() ? AjaxResult.success("定时器已暂停") : AjaxResult.failure(ResultCode.SYSTEM_ERROR, "定时器暂停失败");
    }
}
