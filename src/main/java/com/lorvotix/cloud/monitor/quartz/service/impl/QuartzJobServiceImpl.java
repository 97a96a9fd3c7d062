/*
 * Keeps stored QuartzJob records consistent with the live scheduler, which it reaches through
 * QuartzHandler. The stored status mirrors the scheduler's trigger state: new jobs are saved as
 * NONE, while start, update and listing write back the handler's current status. Delete uses the
 * stored status to decide whether the scheduler must be told, so that status has to stay accurate.
 * Cron, class and JSON checks run before anything is written, and failures surface as
 * ServiceException carrying a ResultCode.
 */
package com.lorvotix.cloud.monitor.quartz.service.impl;

import com.lorvotix.cloud.common.enums.ResultCode;
import com.lorvotix.cloud.common.exception.ServiceException;
import com.lorvotix.cloud.common.utils.IdWorker;
import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.common.utils.StringsUtil;
import com.lorvotix.cloud.common.utils.VerifyUtil;
import com.lorvotix.cloud.monitor.quartz.entity.QuartzJob;
import com.lorvotix.cloud.quartz.handler.QuartzHandler;
import com.lorvotix.cloud.monitor.quartz.repository.QuartzJobDao;
import com.lorvotix.cloud.monitor.quartz.service.QuartzJobService;
import com.lorvotix.cloud.service.base.impl.BaseServiceImpl;

import java.time.LocalDateTime;

import jakarta.annotation.Resource;

import org.quartz.Trigger;
import org.springframework.stereotype.Service;

/**
 * 功能：定时任务
 */
@Service("QuartzJobService")
public class QuartzJobServiceImpl extends BaseServiceImpl<QuartzJob> implements QuartzJobService {

	@Resource(name = "QuartzJobDao")
	private QuartzJobDao quartzJobDao;

	private final QuartzHandler quartzHandler;

	public QuartzJobServiceImpl(QuartzHandler quartzHandler) {
		this.quartzHandler = quartzHandler;
	}

	@Override
	public QueryResult<QuartzJob> queryQuartzJobResult(int start, int limit, QuartzJob quartzJob) {
		QueryResult<QuartzJob> queryResult = quartzJobDao.queryQuartzJobResult(start, limit, quartzJob);
		// Listing refreshes each row's next run time from its cron expression. When the live
		// status differs from the stored one, the new status is saved, so a read can issue
		// updates; this also records pauses, which pauseQuartzJob does not save.
		for (QuartzJob job : queryResult.getRows()) {
			job.setNextExecDate(quartzHandler.nextExecDate(job.getCronExpression()));
			String status = quartzHandler.getStatus(job);
			if (!status.equals(job.getStatus())) {
				job.setStatus(status);
				this.update(job);
			}
		}
		return queryResult;
	}

	@Override
	public QuartzJob insertQuartzJob(QuartzJob quartzJob) {
		if (!VerifyUtil.isCron(quartzJob.getCronExpression())) {
			throw new ServiceException(ResultCode.PARAM_IS_INVALID, "Cron表达式格式有误");
		}
		try {
			// This only checks that the named class can be loaded and initialized at creation
			// time; startQuartzJob loads it again.
			Class.forName(quartzJob.getBeanClass());
		} catch (ClassNotFoundException exception) {
			throw new ServiceException(ResultCode.PARAM_IS_INVALID, "任务执行类不存在");
		}
		// Job parameters are optional, but when present they must be valid JSON.
		if (StringsUtil.isNotEmpty(quartzJob.getJobDataMap()) && !VerifyUtil.isJson(quartzJob.getJobDataMap())) {
			throw new ServiceException(ResultCode.PARAM_IS_INVALID, "任务参数格式有误");
		}
		// The id and creation time are always generated here, replacing any values the caller
		// supplied.
		quartzJob.setId(IdWorker.getInstance().nextId());
		quartzJob.setCreateTime(LocalDateTime.now());
		// NONE marks a job not yet registered with the scheduler. Delete skips the scheduler
		// while the stored status is NONE.
		quartzJob.setStatus(Trigger.TriggerState.NONE.toString());
		quartzJobDao.insert(quartzJob);
		return quartzJob;
	}

	@Override
	public QuartzJob updateQuartzJob(QuartzJob quartzJob) {
		// The modify time is set before validation; on a validation failure nothing is saved, so
		// stamping it early is harmless.
		quartzJob.setModifyTime(LocalDateTime.now());
		if (!VerifyUtil.isCron(quartzJob.getCronExpression())) {
			throw new ServiceException(ResultCode.PARAM_IS_INVALID, "Cron表达式格式有误");
		}
		if (StringsUtil.isNotEmpty(quartzJob.getJobDataMap()) && !VerifyUtil.isJson(quartzJob.getJobDataMap())) {
			throw new ServiceException(ResultCode.PARAM_IS_INVALID, "任务参数格式有误");
		}
		// A job registered with the scheduler (its live status, not the caller's) is rescheduled
		// before the record is saved. If that fails, the stored record stays unchanged.
		if (!Trigger.TriggerState.NONE.toString().equals(quartzHandler.getStatus(quartzJob))) {
			if (!quartzHandler.update(quartzJob)) {
				throw new ServiceException(ResultCode.PARAM_IS_INVALID, "定时任务更新失败");
			}
		}
		// The status is re-read after rescheduling, so the caller's status field is overwritten
		// with the scheduler's.
		quartzJob.setStatus(quartzHandler.getStatus(quartzJob));
		quartzJobDao.update(quartzJob);
		return quartzJob;
	}

	@Override
	public void deleteQuartzJob(Long id) {
		QuartzJob quartzJob = quartzJobDao.findByPk(QuartzJob.class, id);
		if (quartzJob == null) {
			throw new ServiceException(ResultCode.RECORD_NOT_FOUND);
		}
		// The scheduler entry is removed before the row. If that removal fails, the row remains
		// and the delete can be retried.
		if (!Trigger.TriggerState.NONE.toString().equals(quartzJob.getStatus())) {
			if (!quartzHandler.delete(quartzJob)) {
				throw new ServiceException(ResultCode.SYSTEM_ERROR, "系统错误，定时任务删除失败");
			}
		}
		quartzJobDao.delete(QuartzJob.class, id);
	}

	@Override
	public void startQuartzJob(Long id) {
		QuartzJob quartzJob = quartzJobDao.findByPk(QuartzJob.class, id);
		if (quartzJob == null) {
			throw new ServiceException(ResultCode.RECORD_NOT_FOUND);
		}
		try {
			// The class is resolved again at start time, so a class that disappears after creation
			// yields PARAM_ERROR here.
			Class<?> clazz = Class.forName(quartzJob.getBeanClass());
			if (!quartzHandler.start(quartzJob, clazz)) {
				throw new ServiceException(ResultCode.SYSTEM_ERROR, "系统错误，定时任务启动失败");
			}
			// 保存调度状态，修改与删除据此处理调度器中的任务
			quartzJob.setStatus(quartzHandler.getStatus(quartzJob));
			quartzJobDao.update(quartzJob);
		} catch (ClassNotFoundException ex) {
			throw new ServiceException(ResultCode.PARAM_ERROR, "定时任务执行类不存在");
		}
	}

	@Override
	public void pauseQuartzJob(Long id) {
		QuartzJob quartzJob = quartzJobDao.findByPk(QuartzJob.class, id);
		if (quartzJob == null) {
			throw new ServiceException(ResultCode.RECORD_NOT_FOUND);
		}
		String status = quartzHandler.getStatus(quartzJob);
		// Pausing is allowed from NORMAL, PAUSED or BLOCKED; calling pause on a job that is
		// already PAUSED still goes to the handler.
		if (Trigger.TriggerState.NORMAL.toString().equals(status) ||
			Trigger.TriggerState.PAUSED.toString().equals(status) ||
			Trigger.TriggerState.BLOCKED.toString().equals(status)) {
			if (!quartzHandler.pause(quartzJob)) {
				throw new ServiceException(ResultCode.SYSTEM_ERROR, "系统错误，定时任务暂停失败");
			}
		} else {
			throw new ServiceException(ResultCode.PARAM_ERROR, "当前状态不可暂停");
		}
	}

	@Override
	public void executeQuartzJob(Long id) {
		QuartzJob quartzJob = quartzJobDao.findByPk(QuartzJob.class, id);
		if (quartzJob == null) {
			throw new ServiceException(ResultCode.RECORD_NOT_FOUND);
		}
		String status = quartzHandler.getStatus(quartzJob);
		// An immediate run is allowed from NORMAL, PAUSED or COMPLETE. Any other state, including
		// NONE for a job never started, is rejected, so a job must be started before it can be run
		// on demand.
		if (Trigger.TriggerState.NORMAL.toString().equals(status) ||
			Trigger.TriggerState.PAUSED.toString().equals(status) ||
			Trigger.TriggerState.COMPLETE.toString().equals(status)) {
			if (!quartzHandler.trigger(quartzJob)) {
				throw new ServiceException(ResultCode.SYSTEM_ERROR, "系统错误，定时任务运行失败");
			}
		} else {
			throw new ServiceException(ResultCode.PARAM_ERROR, "当前状态不可立即运行");
		}
	}

}
