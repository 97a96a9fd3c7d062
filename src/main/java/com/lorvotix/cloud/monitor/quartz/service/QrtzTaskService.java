package com.lorvotix.cloud.monitor.quartz.service;

import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.monitor.quartz.entity.QrtzTask;
import com.lorvotix.cloud.service.base.BaseService;

/**
 * <p>
 * 定时任务 业务层
 * </p>
 *
 */
public interface QrtzTaskService extends BaseService<QrtzTask> {

	/**
	 * 条件分页查询定时任务数据
	 * 
	 * @param start  起始位置
	 * @param limit  查询数量
	 * @param name   任务名称
	 * @param status 任务状态
	 * @return 定时任务信息集合
	 */
	QueryResult<QrtzTask> queryQrtzTaskResult(int start, int limit, String name, String status);

	/***
	 * 添加定时任务数据
	 * 
	 * @param quartzJob 定时任务对象
	 * @return 添加后的定时任务对象
	 */
	QrtzTask insertQrtzTask(QrtzTask quartzJob);

	/**
	 * 修改定时任务数据
	 * 
	 * @param quartzJob 定时任务对象
	 * @return 修改后的定时任务对象
	 */
	QrtzTask updateQrtzTask(QrtzTask quartzJob);

	/***
	 * 删除定时任务数据
	 * 
	 * @param jobId 任务ID
	 */
	void deleteQrtzTask(Long jobId);

	/**
	 * 任务调度启动
	 * 
	 * @param jobId 任务ID
	 */
	void startQrtzTask(Long jobId);

	/**
	 * 任务调度暂停
	 * 
	 * @param jobId 任务ID
	 */
	void pauseQrtzTask(Long jobId);

	/**
	 * 任务调度立即执行
	 * 
	 * @param jobId 任务ID
	 */
	void executeQrtzTask(Long jobId);
}
