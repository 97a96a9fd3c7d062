/*
 * Serves the monitor/quartz/job REST endpoints: a paged list, plus insert, detail, update and
 * delete of QuartzJob records, and start, pause and run-now actions by id. Each handler passes its
 * input to QuartzJobService and wraps what comes back in a ReqResult, so all storage and
 * scheduling work happens in the service. Insert and update bind the JSON body and check it with
 * @Valid against QuartzJob's constraints before the handler runs. The list binds both the job
 * filter and the paging values from query parameters. Every handler that changes data or the
 * schedule carries @Log, while the list and detail reads do not.
 */
package com.lorvotix.cloud.monitor.quartz.controller;

import com.lorvotix.cloud.extension.security.support.annotation.CurrentUser;
import com.lorvotix.cloud.logs.annotation.Log;
import com.lorvotix.cloud.common.model.ReqResult;
import com.lorvotix.cloud.common.dto.PageDto;
import com.lorvotix.cloud.logs.enums.BusinessTypeEnum;
import com.lorvotix.cloud.logs.aspect.enums.OperatorType;
import com.lorvotix.cloud.common.enums.ResultCode;
import com.lorvotix.cloud.common.model.LoginUser;
import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.monitor.quartz.entity.QuartzJob;
import com.lorvotix.cloud.monitor.quartz.service.QuartzJobService;

import jakarta.validation.Valid;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/** 定时任务处理 */
@RestController
@RequestMapping("monitor/quartz/job")
public class QuartzJobController {

    /**
     * The only collaborator; every endpoint delegates to it.
     */
    private final QuartzJobService quartzJobService;

    /**
     * Constructor injection: Spring supplies the service bean when it builds this controller.
     */
    public QuartzJobController(QuartzJobService quartzJobService) {
        this.quartzJobService = quartzJobService;
    }

    /** 根据条件分页查定时任务 */
    @GetMapping("listPage")
    public ReqResult listLogs(@ModelAttribute QuartzJob quartzJob, @ModelAttribute PageDto pageDTO) {
        // This service takes a row offset, not a page index: page 3 of size 10 starts at (3 - 1) *
        // 10 = 20.
        QueryResult<QuartzJob> jobResult = quartzJobService.queryQuartzJobResult((pageDTO.getPageNo() - 1) * pageDTO.getPageSize(), pageDTO.getPageSize(), quartzJob);
        // The query result is returned as the success payload without changes.
        return ReqResult.success(jobResult);
    }

    /** 保存定时任务 */
    @PostMapping("insert")
    @Log(title = "新增定时任务", businessType = BusinessTypeEnum.INSERT, operatorType = OperatorType.MANAGE)
    public ReqResult insertQuartzJob(@RequestBody @Valid QuartzJob quartzJob, @CurrentUser LoginUser user) {
        // The creator always comes from the logged-in user and overrides any value sent in the
        // body.
        quartzJob.setCreateUser(user.getUserId());
        // Whatever insertQuartzJob returns becomes the data of the success response.
        return ReqResult.success("新增成功", quartzJobService.insertQuartzJob(quartzJob));
    }

    /** 根据id获取定时任务 */
    @GetMapping("detail/{jobId}")
    public ReqResult detailQuartzJob(@PathVariable Long jobId) {
        // The lookup is the service's generic primary-key read, given the entity class and the id.
        QuartzJob quartzJob = quartzJobService.findByPk(QuartzJob.class, jobId);
        // An unknown id returns RECORD_NOT_FOUND instead of a success with null data.
        return quartzJob == null ? ReqResult.failure(ResultCode.RECORD_NOT_FOUND) : ReqResult.success(quartzJob);
    }

    /** 修改定时任务 */
    @PostMapping("update")
    @Log(title = "修改定时任务", businessType = BusinessTypeEnum.UPDATE, operatorType = OperatorType.MANAGE)
    public ReqResult updateQuartzJob(@RequestBody @Valid QuartzJob quartzJob) {
        // Unlike insert, no field of the body is overwritten here, so createUser is passed on as
        // the client sent it.
        return ReqResult.success("修改成功", quartzJobService.updateQuartzJob(quartzJob));
    }

    /** 根据id删除定时任务 */
    @PostMapping("delete/{jobId}")
    @Log(title = "删除定时任务", businessType = BusinessTypeEnum.DELETE, operatorType = OperatorType.MANAGE)
    public ReqResult deleteQuartzJob(@PathVariable Long jobId) {
        // Success is returned whenever the service call does not throw; no result from it is
        // checked here.
        quartzJobService.deleteQuartzJob(jobId);
        return ReqResult.success("删除成功");
    }


    /** 启动定时任务 */
    @PostMapping("start/{jobId}")
    @Log(title = "启动定时任务", businessType = BusinessTypeEnum.OTHER, operatorType = OperatorType.MANAGE)
    public ReqResult startQuartzJob(@PathVariable Long jobId) {
        // Success is reported once the call returns, whatever the scheduler did.
        quartzJobService.startQuartzJob(jobId);
        return ReqResult.success("启动成功");
    }

    /** 暂停定时任务 */
    @PostMapping("pause/{jobId}")
    @Log(title = "暂停定时任务", businessType = BusinessTypeEnum.OTHER, operatorType = OperatorType.MANAGE)
    public ReqResult pauseQuartzJob(@PathVariable Long jobId) {
        // As with start, success is reported whenever the service call returns without throwing.
        quartzJobService.pauseQuartzJob(jobId);
        return ReqResult.success("暂停成功");
    }

    /** 立即执行定时任务 */
    @PostMapping("execute/{jobId}")
    @Log(title = "立即执行定时任务", businessType = BusinessTypeEnum.OTHER, operatorType = OperatorType.MANAGE)
    public ReqResult executeQuartzJob(@PathVariable Long jobId) {
        // Running now is left entirely to the service; success here only means the call returned.
        quartzJobService.executeQuartzJob(jobId);
        return ReqResult.success("执行成功");
    }
}
