/*
 * Exposes scheduled-job management under quartz/job: a paged, filtered list, a detail lookup, and
 * insert, update, delete, start, pause and run-now actions. Each handler passes straight to the
 * injected QuartzJobService and turns a normal return into a success ReqResult with a fixed
 * message. Errors thrown by the service are not caught here. The change endpoints use POST and
 * carry @Log entries.
 */
package com.lorvotix.cloud.quartz.controller;

import com.lorvotix.cloud.common.model.ReqResult;
import com.lorvotix.cloud.common.dto.PageDto;
import com.lorvotix.cloud.common.enums.ResultCode;
import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.common.model.LoginUser;
import com.lorvotix.cloud.extension.security.support.annotation.CurrentUser;
import com.lorvotix.cloud.logs.annotation.Log;
import com.lorvotix.cloud.logs.enums.BusinessTypeEnum;
import com.lorvotix.cloud.logs.aspect.enums.OperatorType;
import com.lorvotix.cloud.monitor.quartz.entity.QuartzJob;
import com.lorvotix.cloud.quartz.service.QuartzJobService;

import jakarta.validation.Valid;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * The explicit bean name differs from quartzJobController, the default name Spring would derive
 * from the class name.
 */
@RestController("oldQuartzJobController")
@RequestMapping("quartz/job")
public class QuartzJobController {

    private final QuartzJobService quartzJobService;

    public QuartzJobController(QuartzJobService quartzJobService) {
        this.quartzJobService = quartzJobService;
    }

    /**
     * Both the QuartzJob filter and PageDto bind from request parameters, not from a JSON body.
     */
    @GetMapping("list/page")
    public ReqResult listLogs(@ModelAttribute QuartzJob quartzJob,
                               @ModelAttribute PageDto pageDTO) {

        // pageNo starts at 1 and is turned into a row offset. For example, pageNo 3 with pageSize
        // 20 gives offset 40 and limit 20.
        QueryResult<QuartzJob> jobResult = quartzJobService.queryQuartzJobResult((pageDTO.getPageNo() - 1) * pageDTO.getPageSize(), pageDTO.getPageSize(), quartzJob);
        return ReqResult.success(jobResult);
    }

    @PostMapping("insert")
    @Log(title = "新增定时任务", businessType = BusinessTypeEnum.INSERT, operatorType = OperatorType.MANAGE)
    public ReqResult insertQuartzJob(@RequestBody @Valid QuartzJob quartzJob,
                                      @CurrentUser LoginUser user) {
        // The creator comes from the resolved @CurrentUser, not from the request body, so any
        // createUser sent by the client is overwritten.
        quartzJob.setCreateUser(user.getUserId());
        // The service's return value is dropped, so the response carries only a message and not
        // the stored job.
        quartzJobService.insertQuartzJob(quartzJob);
        return ReqResult.success("新增成功");
    }

    @GetMapping("detail/{jobId}")
    public ReqResult detailQuartzJob(@PathVariable Long jobId) {
        // The id from the path is looked up by primary key through the service.
        QuartzJob quartzJob = quartzJobService.findByPk(QuartzJob.class, jobId);
        // A missing job becomes a RECORD_NOT_FOUND failure instead of a success carrying null
        // data.
        return quartzJob == null ? ReqResult.failure(ResultCode.RECORD_NOT_FOUND) : ReqResult.success(quartzJob);
    }

    @PostMapping("update")
    @Log(title = "修改定时任务", businessType = BusinessTypeEnum.UPDATE, operatorType = OperatorType.MANAGE)
    public ReqResult updateQuartzJob(@RequestBody @Valid QuartzJob quartzJob) {
        // Unlike insert, no user is set here, and the validated body is passed on as received.
        quartzJobService.updateQuartzJob(quartzJob);
        return ReqResult.success("修改成功");
    }

    @PostMapping("delete/{jobId}")
    @Log(title = "删除定时任务", businessType = BusinessTypeEnum.DELETE, operatorType = OperatorType.MANAGE)
    public ReqResult deleteQuartzJob(@PathVariable Long jobId) {
        // The success message is sent only if the service returns without throwing.
        quartzJobService.deleteQuartzJob(jobId);
        return ReqResult.success("删除成功");
    }

    /**
     * BusinessType has no start, pause or execute codes, so these log entries use OTHER. The title
     * is what tells them apart.
     */
    @PostMapping("start/{jobId}")
    @Log(title = "启动定时任务", businessType = BusinessTypeEnum.OTHER, operatorType = OperatorType.MANAGE)
    public ReqResult startQuartzJob(@PathVariable Long jobId) {
        // A start failure from the service propagates to the caller; no state is checked here
        // first.
        quartzJobService.startQuartzJob(jobId);
        return ReqResult.success("启动成功");
    }

    @PostMapping("pause/{jobId}")
    @Log(title = "暂停定时任务", businessType = BusinessTypeEnum.OTHER, operatorType = OperatorType.MANAGE)
    public ReqResult pauseQuartzJob(@PathVariable Long jobId) {
        quartzJobService.pauseQuartzJob(jobId);
        return ReqResult.success("暂停成功");
    }

    @PostMapping("execute/{jobId}")
    @Log(title = "立即执行定时任务", businessType = BusinessTypeEnum.OTHER, operatorType = OperatorType.MANAGE)
    public ReqResult executeQuartzJob(@PathVariable Long jobId) {
        quartzJobService.executeQuartzJob(jobId);
        return ReqResult.success("执行成功");
    }

}
