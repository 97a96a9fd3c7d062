/*
 * Scheduler state and controls are exposed under quartz/scheduler. A GET reports whether the
 * handler is in standby. Two POSTs start the scheduler or put it in standby; each delegates to the
 * injected QuartzHandler and turns its boolean outcome into a success or SYSTEM_ERROR failure.
 * Both POSTs carry @Log with operator type MANAGE.
 */
package com.lorvotix.cloud.quartz.controller;

import com.lorvotix.cloud.common.model.ReqResult;
import com.lorvotix.cloud.common.enums.ResultCode;
import com.lorvotix.cloud.logs.annotation.Log;
import com.lorvotix.cloud.logs.enums.BusinessTypeEnum;
import com.lorvotix.cloud.logs.aspect.enums.OperatorType;
import com.lorvotix.cloud.quartz.handler.QuartzHandler;

import java.util.HashMap;
import java.util.Map;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("quartz/scheduler")
public class QuartzSchedulerController {

    private final QuartzHandler quartzHandler;

    public QuartzSchedulerController(QuartzHandler quartzHandler) {
        this.quartzHandler = quartzHandler;
    }

    @GetMapping("status")
    public ReqResult getStatusScheduler() {
        // The flag goes back under the key isInStand, for example {"isInStand": true} when the
        // handler reports true.
        boolean isInStand = quartzHandler.isInStandbyMode();
        Map<String, Object> resultMap = new HashMap<>();
        resultMap.put("isInStand", isInStand);
        return ReqResult.success(resultMap);
    }

    @PostMapping("start")
    @Log(title = "启动定时器", businessType = BusinessTypeEnum.OTHER, operatorType = OperatorType.MANAGE)
    public ReqResult startScheduler() {
        // A false return from the handler becomes a SYSTEM_ERROR failure rather than an exception,
        // so callers must check the result code.
        return quartzHandler.startScheduler() ? ReqResult.success("定时器已启动") : ReqResult.failure(ResultCode.SYSTEM_ERROR, "定时器启动失败");
    }

    @PostMapping("stand")
    @Log(title = "暂停定时器", businessType = BusinessTypeEnum.OTHER, operatorType = OperatorType.MANAGE)
    public ReqResult standbyScheduler() {
        return quartzHandler.standbyScheduler() ? ReqResult.success("定时器已暂停") : ReqResult.failure(ResultCode.SYSTEM_ERROR, "定时器暂停失败");
    }

}
