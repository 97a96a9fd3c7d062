package com.lorvotix.cloud.quartz.controller;

import com.lorvotix.cloud.common.dto.AjaxResult;
import com.lorvotix.cloud.common.dto.PageDTO;
import com.lorvotix.cloud.common.enums.ResultCode;
import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.extension.User;
import com.lorvotix.cloud.extension.annotation.CurrentUser;
import com.lorvotix.cloud.logs.aspect.annotation.Log;
import com.lorvotix.cloud.logs.aspect.enums.BusinessType;
import com.lorvotix.cloud.logs.aspect.enums.OperatorType;
import com.lorvotix.cloud.quartz.entity.QuartzJob;
import com.lorvotix.cloud.quartz.service.QuartzJobService;

import javax.validation.Valid;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("quartz/job")
public class QuartzJobController {

    private final QuartzJobService quartzJobService;

    public QuartzJobController(QuartzJobService quartzJobService) {
        this.quartzJobService = quartzJobService;
    }

    @GetMapping("list/page")
    public AjaxResult listLogs(@ModelAttribute QuartzJob quartzJob,
                               @ModelAttribute PageDTO pageDTO) {

        // pageNo starts at 1 and is turned into a row offset. For example, pageNo 3 with pageSize
        // 20 gives offset 40 and limit 20.
        QueryResult<QuartzJob> jobResult = quartzJobService.queryQuartzJobResult((pageDTO.getPageNo() - 1) * pageDTO.getPageSize(), pageDTO.getPageSize(), quartzJob);
        return AjaxResult.success(jobResult);
    }

    @PostMapping("insert")
    @Log(title = "新增定时任务", businessType = BusinessType.INSERT, operatorType = OperatorType.MANAGE)
    public AjaxResult insertQuartzJob(@RequestBody @Valid QuartzJob quartzJob,
                                      @CurrentUser User user) {
        // The creator comes from the resolved @CurrentUser, not from the request body, so any
        // createUser sent by the client is overwritten.
        quartzJob.setCreateUser(user.getLoginUserId());
        quartzJobService.insertQuartzJob(quartzJob);
        return AjaxResult.success("新增成功");
    }

    @GetMapping("detail/{jobId}")
    public AjaxResult detailQuartzJob(@PathVariable Long jobId) {
        QuartzJob quartzJob = quartzJobService.findByPk(QuartzJob.class, jobId);
        // A missing job becomes a RECORD_NOT_FOUND failure instead of a success carrying null
        // data.
        return quartzJob == null ? AjaxResult.failure(ResultCode.RECORD_NOT_FOUND) : AjaxResult.success(quartzJob);
    }

    @PostMapping("update")
    @Log(title = "修改定时任务", businessType = BusinessType.UPDATE, operatorType = OperatorType.MANAGE)
    public AjaxResult updateQuartzJob(@RequestBody @Valid QuartzJob quartzJob) {
        quartzJobService.updateQuartzJob(quartzJob);
        return AjaxResult.success("修改成功");
    }

    @PostMapping("delete/{jobId}")
    @Log(title = "删除定时任务", businessType = BusinessType.DELETE, operatorType = OperatorType.MANAGE)
    public AjaxResult deleteQuartzJob(@PathVariable Long jobId) {
        quartzJobService.deleteQuartzJob(jobId);
        return AjaxResult.success("删除成功");
    }

    /**
     * BusinessType has no start, pause or execute codes, so these log entries use OTHER. The title
     * is what tells them apart.
     */
    @PostMapping("start/{jobId}")
    @Log(title = "启动定时任务", businessType = BusinessType.OTHER, operatorType = OperatorType.MANAGE)
    public AjaxResult startQuartzJob(@PathVariable Long jobId) {
        quartzJobService.startQuartzJob(jobId);
        return AjaxResult.success("启动成功");
    }

    @PostMapping("pause/{jobId}")
    @Log(title = "暂停定时任务", businessType = BusinessType.OTHER, operatorType = OperatorType.MANAGE)
    public AjaxResult pauseQuartzJob(@PathVariable Long jobId) {
        quartzJobService.pauseQuartzJob(jobId);
        return AjaxResult.success("暂停成功");
    }

    @PostMapping("execute/{jobId}")
    @Log(title = "立即执行定时任务", businessType = BusinessType.OTHER, operatorType = OperatorType.MANAGE)
    public AjaxResult executeQuartzJob(@PathVariable Long jobId) {
        quartzJobService.executeQuartzJob(jobId);
        return AjaxResult.success("执行成功");
    }

}
