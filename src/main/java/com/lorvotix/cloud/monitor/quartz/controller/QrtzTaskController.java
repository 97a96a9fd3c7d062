/*
 * CRUD and lifecycle endpoints for scheduled task records, each delegating to QrtzTaskService.
 * Listing binds a QrtzTask from query parameters as a filter and converts the page number into a
 * row offset. Insert stamps the creator from the logged-in user, and update saves the body as
 * received. Only the detail endpoint checks for a missing record. Delete, start, pause and execute
 * return their success message whenever the service call returns without throwing.
 */
package com.lorvotix.cloud.monitor.quartz.controller;

import com.lorvotix.cloud.common.dto.PageDto;
import com.lorvotix.cloud.common.enums.ResultCode;
import com.lorvotix.cloud.common.model.LoginUser;
import com.lorvotix.cloud.common.model.ReqResult;
import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.extension.security.support.annotation.CurrentUser;
import com.lorvotix.cloud.logs.annotation.Log;
import com.lorvotix.cloud.logs.enums.BusinessTypeEnum;
import com.lorvotix.cloud.monitor.quartz.entity.QrtzTask;
import com.lorvotix.cloud.monitor.quartz.service.QrtzTaskService;

import jakarta.validation.Valid;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 定时任务
 */
@RestController
@RequestMapping("monitor/quartz/task")
public class QrtzTaskController {

    private final QrtzTaskService qrtzTaskService;

    public QrtzTaskController(QrtzTaskService qrtzTaskService) {
        this.qrtzTaskService = qrtzTaskService;
    }

    @GetMapping("listPage")
    public ReqResult listQrtzTask(@ModelAttribute QrtzTask qrtzTask, @ModelAttribute PageDto pageDto) {
        // For example, pageNo 3 with pageSize 20 gives offset (3-1)*20 = 40. Here pageSize is
        // unboxed as well, so a null pageSize throws just like a null pageNo.
        QueryResult<QrtzTask> taskResult = qrtzTaskService.queryQrtzTaskResult((pageDto.getPageNo().intValue() - 1) * pageDto.getPageSize().intValue(), pageDto.getPageSize(),
                qrtzTask.getTaskName(), qrtzTask.getStatus());
        return ReqResult.success(taskResult);
    }

    @PostMapping("insert")
    @Log(title = "新增定时任务", businessType = BusinessTypeEnum.INSERT)
    public ReqResult insertQrtzTask(@RequestBody @Valid QrtzTask qrtzTask, @CurrentUser LoginUser user) {
        // Any createUser value sent in the body is overwritten with the authenticated user's id.
        qrtzTask.setCreateUser(user.getUserId());
        qrtzTaskService.insertQrtzTask(qrtzTask);
        return ReqResult.success("新增成功");
    }

    @PostMapping("update")
    @Log(title = "修改定时任务", businessType = BusinessTypeEnum.UPDATE)
    public ReqResult updateQrtzTask(@RequestBody @Valid QrtzTask qrtzTask) {
        // Unlike insert, nothing is stamped here, so the body is passed to the service exactly as
        // received.
        qrtzTaskService.updateQrtzTask(qrtzTask);
        return ReqResult.success("修改成功");
    }

    @GetMapping("detail/{taskId}")
    public ReqResult detailQrtzTask(@PathVariable Long taskId) {
        QrtzTask qrtzTask = qrtzTaskService.findByPk(QrtzTask.class, taskId);
        // A missing id yields RECORD_NOT_FOUND rather than a success with a null payload.
        return qrtzTask==null? ReqResult.failure(ResultCode.RECORD_NOT_FOUND):ReqResult.success(qrtzTask);
    }

    @PostMapping("delete/{taskId}")
    @Log(title = "删除定时任务", businessType = BusinessTypeEnum.DELETE)
    public ReqResult deleteQrtzTask(@PathVariable Long taskId) {
        // The success message does not depend on whether taskId matched a record; only an
        // exception from the service changes the outcome.
        qrtzTaskService.deleteQrtzTask(taskId);
        return ReqResult.success("删除成功");
    }

    @PostMapping("start/{taskId}")
    @Log(title = "启动定时任务", businessType = BusinessTypeEnum.OTHER)
    public ReqResult startQrtzTask(@PathVariable Long taskId) {
        // Start, pause and execute all pass just the id. Any lookup or scheduler interaction
        // happens inside the service.
        qrtzTaskService.startQrtzTask(taskId);
        return ReqResult.success("已启动");
    }

    @PostMapping("pause/{taskId}")
    @Log(title = "暂停定时任务", businessType = BusinessTypeEnum.OTHER)
    public ReqResult pauseQrtzTask(@PathVariable Long taskId) {
        qrtzTaskService.pauseQrtzTask(taskId);
        return ReqResult.success("已暂停");
    }

    @PostMapping("execute/{taskId}")
    @Log(title = "立即执行定时任务", businessType = BusinessTypeEnum.OTHER)
    public ReqResult executeQrtzTask(@PathVariable Long taskId) {
        qrtzTaskService.executeQrtzTask(taskId);
        return ReqResult.success("已执行");
    }
}
