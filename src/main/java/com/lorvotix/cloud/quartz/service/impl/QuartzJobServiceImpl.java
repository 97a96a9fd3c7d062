/*
 * Manages scheduled jobs by keeping two records in step: the job table, reached through the DAO,
 * and the live scheduler, reached through the handler. Each action that changes a job validates
 * its input and reads the job's current state from the scheduler. It then calls the scheduler
 * before writing the table, so a handler that returns false raises a ServiceException and the row
 * is left as it was. Inserted jobs start in NONE state, and starting a job passes its loaded class
 * to the handler. Listing a page also corrects each stored status that differs from what the
 * scheduler reports.
 */
package com.lorvotix.cloud.quartz.service.impl;

import com.lorvotix.cloud.common.enums.ResultCode;
import com.lorvotix.cloud.common.utils.IdWorker;
import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.common.utils.StringsUtil;
import com.lorvotix.cloud.common.utils.VerifyUtil;
import com.lorvotix.cloud.common.exception.ServiceException;
import com.lorvotix.cloud.monitor.quartz.entity.QuartzJob;
import com.lorvotix.cloud.quartz.handler.QuartzHandler;
import com.lorvotix.cloud.quartz.repository.QuartzJobDao;
import com.lorvotix.cloud.quartz.service.QuartzJobService;
import com.lorvotix.cloud.service.base.impl.BaseServiceImpl;

import java.time.LocalDateTime;

import jakarta.annotation.Resource;

import org.quartz.Trigger;
import org.springframework.stereotype.Service;

@Service("OldQuartzJobService")
public class QuartzJobServiceImpl extends BaseServiceImpl<QuartzJob> implements QuartzJobService {

    /**
     * The DAO is chosen by bean name and injected into the field after construction, so the
     * constructor cannot use it.
     */
    @Resource(name = "OldQuartzJobDao")
    private QuartzJobDao quartzJobDao;
    /**
     * Link to the live scheduler; the status strings it returns are compared against
     * Trigger.TriggerState names.
     */
    private final QuartzHandler quartzHandler;

    public QuartzJobServiceImpl(QuartzHandler quartzHandler) {
        this.quartzHandler = quartzHandler;
    }

    @Override
    public QueryResult<QuartzJob> queryQuartzJobResult(int start, int pageSize, QuartzJob searchQuartzJob) {
        // Loads one page, then for each row works out the next fire time from its cron expression
        // and checks the stored status against the scheduler.
        QueryResult<QuartzJob> queryResult = quartzJobDao.queryQuartzJobResult(start, pageSize, searchQuartzJob);
        for (QuartzJob quartzJob : queryResult.getRows()) {
            quartzJob.setNextExecDate(quartzHandler.nextExecDate(quartzJob.getCronExpression()));
            String status = quartzHandler.getStatus(quartzJob);
            // A row stored as NORMAL that the scheduler reports as PAUSED is corrected and written
            // back at once, so one read can issue one update per stale row on the page.
            if (!status.equals(quartzJob.getStatus())) {
                quartzJob.setStatus(status);
                this.update(quartzJob);
            }
        }
        return queryResult;
    }

    @Override
    public void insertQuartzJob(QuartzJob quartzJob) {
        // Checks run in order: cron, then the job class, then the JSON parameters; the first
        // failure throws and nothing is stored.
        if (!VerifyUtil.isCron(quartzJob.getCronExpression()))
            throw new ServiceException(ResultCode.PARAM_IS_INVALID, "Cron表达式格式有误");
        try {
            // Only confirms that the class can be loaded (Class.forName also initialises it); the
            // Class object is discarded.
            Class.forName(quartzJob.getBeanClass());
        } catch (ClassNotFoundException exception) {
            throw new ServiceException(ResultCode.PARAM_IS_INVALID, "任务执行类不存在");
        }
        // An empty jobDataMap is accepted; only a non-empty value must parse as JSON.
        if (StringsUtil.isNotEmpty(quartzJob.getJobDataMap()) && !VerifyUtil.isJson(quartzJob.getJobDataMap()))
            throw new ServiceException(ResultCode.PARAM_IS_INVALID, "任务参数格式有误");
        // The id comes from the IdWorker singleton and replaces any id the caller set.
        quartzJob.setId(IdWorker.getInstance().nextId());
        quartzJob.setCreateTime(LocalDateTime.now());
        // NONE marks a job never handed to the scheduler.
        quartzJob.setStatus(Trigger.TriggerState.NONE.toString());
        quartzJobDao.insert(quartzJob);
    }

    @Override
    public void updateQuartzJob(QuartzJob quartzJob) {
        // Stamped before validation, so a rejected call still leaves the caller's object with a
        // new modify time.
        quartzJob.setModifyTime(LocalDateTime.now());
        if (!VerifyUtil.isCron(quartzJob.getCronExpression()))
            throw new ServiceException(ResultCode.PARAM_IS_INVALID, "Cron表达式格式有误");
        if (StringsUtil.isNotEmpty(quartzJob.getJobDataMap()) && !VerifyUtil.isJson(quartzJob.getJobDataMap()))
            throw new ServiceException(ResultCode.PARAM_IS_INVALID, "任务参数格式有误");
        // 根据调度器中的定时任务状态进行修改
        if (!Trigger.TriggerState.NONE.toString().equals(quartzHandler.getStatus(quartzJob))) {
            // The status is read from the live scheduler, not the caller's object or the stored
            // row. A scheduler failure aborts before the table is written.
            if (!quartzHandler.update(quartzJob))
                throw new ServiceException(ResultCode.PARAM_IS_INVALID, "定时任务更新失败");
        }
        // The status is read again after any scheduler update and stored; for a job the scheduler
        // reported as NONE, the scheduler is left unchanged and that state is read back.
        quartzJob.setStatus(quartzHandler.getStatus(quartzJob));
        quartzJobDao.update(quartzJob);
    }

    @Override
    public void deleteQuartzJob(Long id) {
        // Loads the stored row, so the handler works on persisted values rather than on caller
        // input.
        QuartzJob quartzJob = quartzJobDao.findByPk(QuartzJob.class, id);
        if (quartzJob == null)
            throw new ServiceException(ResultCode.RECORD_NOT_FOUND);
        // 根据调度器中的定时任务状态进行删除
        if (!Trigger.TriggerState.NONE.toString().equals(quartzHandler.getStatus(quartzJob))) {
            // The scheduler entry is removed first; if that fails the row is kept, so the table
            // still lists a job the scheduler holds.
            if (!quartzHandler.delete(quartzJob))
                throw new ServiceException(ResultCode.SYSTEM_ERROR, "系统错误，定时任务删除失败");
        }
        quartzJobDao.delete(QuartzJob.class, id);
    }

    @Override
    public void startQuartzJob(Long id) {
        QuartzJob quartzJob = quartzJobDao.findByPk(QuartzJob.class, id);
        if (quartzJob == null)
            throw new ServiceException(ResultCode.RECORD_NOT_FOUND);

        try {
            // The class is loaded again here and passed to the handler; a missing class becomes
            // PARAM_ERROR, not the SYSTEM_ERROR used for a start failure.
            Class<?> beanClass = Class.forName(quartzJob.getBeanClass());
            // A ServiceException thrown here is not a ClassNotFoundException and passes the catch
            // unchanged.
            if (!quartzHandler.start(quartzJob, beanClass))
                throw new ServiceException(ResultCode.SYSTEM_ERROR, "系统错误，定时任务启动失败");
            // Reached only after a successful start; stores the state the scheduler now reports.
            quartzJob.setStatus(quartzHandler.getStatus(quartzJob));
            quartzJobDao.update(quartzJob);
        } catch (ClassNotFoundException ex) {
            throw new ServiceException(ResultCode.PARAM_ERROR, "定时任务执行类不存在");
        }
    }

    @Override
    public void pauseQuartzJob(Long id) {
        QuartzJob quartzJob = quartzJobDao.findByPk(QuartzJob.class, id);
        if (quartzJob == null)
            throw new ServiceException(ResultCode.RECORD_NOT_FOUND);

        String status = quartzHandler.getStatus(quartzJob);
        // Pause is allowed from NORMAL, PAUSED or BLOCKED; for example NONE, COMPLETE or ERROR are
        // rejected.
        if (!Trigger.TriggerState.NORMAL.toString().equals(status)
                && !Trigger.TriggerState.PAUSED.toString().equals(status)
                && !Trigger.TriggerState.BLOCKED.toString().equals(status))
            throw new ServiceException(ResultCode.PARAM_ERROR, "当前状态不可暂停");

        // Only the scheduler changes here; the stored status is updated the next time a page is
        // listed through queryQuartzJobResult.
        if (!quartzHandler.pause(quartzJob))
            throw new ServiceException(ResultCode.SYSTEM_ERROR, "系统错误，定时任务暂停失败");
    }

    @Override
    public void executeQuartzJob(Long id) {
        QuartzJob quartzJob = quartzJobDao.findByPk(QuartzJob.class, id);
        if (quartzJob == null)
            throw new ServiceException(ResultCode.RECORD_NOT_FOUND);

        String status = quartzHandler.getStatus(quartzJob);
        // Run-now accepts NORMAL, PAUSED or COMPLETE; unlike pause, it rejects BLOCKED, and NONE
        // is refused, so the job must already be known to the scheduler.
        if (!Trigger.TriggerState.NORMAL.toString().equals(status)
                && !Trigger.TriggerState.PAUSED.toString().equals(status)
                && !Trigger.TriggerState.COMPLETE.toString().equals(status))
            throw new ServiceException(ResultCode.PARAM_ERROR, "当前状态不可立即运行");

        // The handler reports failure by returning false, which becomes SYSTEM_ERROR; no table
        // write follows either way.
        if (!quartzHandler.trigger(quartzJob))
            throw new ServiceException(ResultCode.SYSTEM_ERROR, "系统错误，定时任务运行失败");
    }

}
