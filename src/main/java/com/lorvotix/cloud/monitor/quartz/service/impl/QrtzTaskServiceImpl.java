/*
 * Keeps scheduled-task records in the database and mirrors them into the Quartz scheduler through
 * QuartzHandler. The stored status holds a Quartz trigger state name, and NONE marks a task that
 * has never been handed to the scheduler. Update and delete read that stored status to decide
 * whether the scheduler must change first. Start writes the live state back after scheduling.
 * Listing refreshes each row from the scheduler. Pause and execute check the live state, not the
 * stored one.
 */
package com.lorvotix.cloud.monitor.quartz.service.impl;

import com.lorvotix.cloud.common.enums.ResultCode;
import com.lorvotix.cloud.common.exception.ServiceException;
import com.lorvotix.cloud.common.utils.IdWorker;
import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.common.utils.VerifyUtil;
import com.lorvotix.cloud.monitor.quartz.entity.QrtzTask;
import com.lorvotix.cloud.monitor.quartz.handler.QuartzHandler;
import com.lorvotix.cloud.monitor.quartz.repository.QrtzTaskDao;
import com.lorvotix.cloud.monitor.quartz.service.QrtzTaskService;
import com.lorvotix.cloud.service.base.impl.BaseServiceImpl;

import jakarta.annotation.Resource;

import java.time.LocalDateTime;

import org.quartz.Trigger;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 定时任务 业务层处理
 * </p>
 *
 */
@Service("QrtzTaskService")
public class QrtzTaskServiceImpl extends BaseServiceImpl<QrtzTask> implements QrtzTaskService {

	@Resource(name = "QrtzTaskDao")
	private QrtzTaskDao qrtzJobDao;

	private final QuartzHandler quartzHandler;

	/**
	 * The handler comes in through the constructor, while the DAO is injected by bean name on the
	 * field.
	 */
	public QrtzTaskServiceImpl(QuartzHandler quartzHandler) {
		this.quartzHandler = quartzHandler;
	}

	@Override
	public QueryResult<QrtzTask> queryQrtzTaskResult(int start, int limit, String name, String status) {
		QueryResult<QrtzTask> queryResult = qrtzJobDao.queryQrtzTaskResult(start, limit, name, status);
		// For each row on the page, the next fire time is computed from its cron expression. The
		// live scheduler state is compared with the stored one, and the row is written back only
		// when they differ, so listing also brings stored statuses up to date.
		for (QrtzTask job : queryResult.getRows()) {
			job.setNextExecDate(quartzHandler.nextExecDate(job.getCronExpression()));
			String jobStatus = quartzHandler.getStatus(job);
			if (!jobStatus.equals(job.getStatus())) {
				job.setStatus(jobStatus);
				this.update(job);
			}
		}
		return queryResult;
	}

	@Override
	public QrtzTask insertQrtzTask(QrtzTask quartzJob) {
		// The cron expression is checked before an id is assigned, so invalid input stores
		// nothing.
		if (!VerifyUtil.isCron(quartzJob.getCronExpression())) {
			throw new ServiceException(ResultCode.PARAM_IS_INVALID, "Cron表达式格式有误");
		}
		quartzJob.setId(IdWorker.getInstance().nextId());
		quartzJob.setCreateTime(LocalDateTime.now());
		// 初始状态：尚未加入调度
		quartzJob.setStatus(Trigger.TriggerState.NONE.toString());
		qrtzJobDao.insert(quartzJob);
		return quartzJob;
	}

	@Override
	public QrtzTask updateQrtzTask(QrtzTask quartzJob) {
		// The modify time is stamped before validation. On a validation failure the caller's
		// object is still changed, but nothing is saved.
		quartzJob.setModifyTime(LocalDateTime.now());
		if (!VerifyUtil.isCron(quartzJob.getCronExpression())) {
			throw new ServiceException(ResultCode.PARAM_IS_INVALID, "Cron表达式格式有误");
		}
		// A task stored as "NONE" skips the scheduler and only its row is updated. For any other
		// status, for example "PAUSED", the handler must report success before the row is written,
		// so the database never holds a change that the scheduler rejected.
		if (!Trigger.TriggerState.NONE.toString().equals(quartzJob.getStatus()) && !quartzHandler.update(quartzJob)) {
			throw new ServiceException(ResultCode.PARAM_IS_INVALID, "定时任务更新失败");
		}
		qrtzJobDao.update(quartzJob);
		return quartzJob;
	}

	@Override
	public void deleteQrtzTask(Long jobId) {
		QrtzTask quartzJob = qrtzJobDao.findByPk(QrtzTask.class, jobId);
		if (quartzJob == null) {
			throw new ServiceException(ResultCode.RECORD_NOT_FOUND);
		}
		// The scheduler copy is removed before the row, and a failed removal leaves the row in
		// place.
		if (!Trigger.TriggerState.NONE.toString().equals(quartzJob.getStatus()) && !quartzHandler.delete(quartzJob)) {
			throw new ServiceException(ResultCode.SYSTEM_ERROR, "系统错误，定时任务删除失败");
		}
		qrtzJobDao.delete(QrtzTask.class, jobId);
	}

	@Override
	public void startQrtzTask(Long jobId) {
		QrtzTask quartzJob = qrtzJobDao.findByPk(QrtzTask.class, jobId);
		if (quartzJob == null) {
			throw new ServiceException(ResultCode.RECORD_NOT_FOUND);
		}
		if (!quartzHandler.start(quartzJob)) {
			throw new ServiceException(ResultCode.SYSTEM_ERROR, "系统错误，定时任务启动失败");
		}
		// 保存调度状态，修改与删除据此处理调度器中的任务
		quartzJob.setStatus(quartzHandler.getStatus(quartzJob));
		qrtzJobDao.update(quartzJob);
	}

	@Override
	public void pauseQrtzTask(Long jobId) {
		QrtzTask quartzJob = qrtzJobDao.findByPk(QrtzTask.class, jobId);
		if (quartzJob == null) {
			throw new ServiceException(ResultCode.RECORD_NOT_FOUND);
		}
		// Pausing is allowed only when the live state is NORMAL, PAUSED or BLOCKED. The stored
		// status is not changed here. The next queryQrtzTaskResult call writes the new state back.
		String status = quartzHandler.getStatus(quartzJob);
		if (!Trigger.TriggerState.NORMAL.toString().equals(status)
				&& !Trigger.TriggerState.PAUSED.toString().equals(status)
				&& !Trigger.TriggerState.BLOCKED.toString().equals(status)) {
			throw new ServiceException(ResultCode.PARAM_ERROR, "当前状态不可暂停");
		}
		if (!quartzHandler.pause(quartzJob)) {
			throw new ServiceException(ResultCode.SYSTEM_ERROR, "系统错误，定时任务暂停失败");
		}
	}

	@Override
	public void executeQrtzTask(Long jobId) {
		QrtzTask quartzJob = qrtzJobDao.findByPk(QrtzTask.class, jobId);
		if (quartzJob == null) {
			throw new ServiceException(ResultCode.RECORD_NOT_FOUND);
		}
		// Unlike pausing, BLOCKED is refused here and COMPLETE is accepted.
		String status = quartzHandler.getStatus(quartzJob);
		if (!Trigger.TriggerState.NORMAL.toString().equals(status)
				&& !Trigger.TriggerState.PAUSED.toString().equals(status)
				&& !Trigger.TriggerState.COMPLETE.toString().equals(status)) {
			throw new ServiceException(ResultCode.PARAM_ERROR, "当前状态不可立即运行");
		}
		if (!quartzHandler.trigger(quartzJob)) {
			throw new ServiceException(ResultCode.SYSTEM_ERROR, "系统错误，定时任务运行失败");
		}
	}
}
