package com.lorvotix.cloud.monitor.quartz.service;

import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.monitor.quartz.entity.QrtzTaskLog;
import com.lorvotix.cloud.service.base.BaseService;

import java.util.Date;
import java.util.List;

/**
 * <p>
 * 异常日志 业务层
 * </p>
 *
 */
public interface QrtzTaskLogService extends BaseService<QrtzTaskLog> {
	/**
	 * 条件分页查询异常日志数据
	 * 
	 * @param start          起始位置
	 * @param limit          查询数量
	 * @param taskName       任务名称
	 * @param taskGroup      任务组名
	 * @param status         执行状态
	 * @param queryStartDate 创建时间起
	 * @param queryEndDate   创建时间止
	 * @return 异常日志信息集合
	 */
	QueryResult<QrtzTaskLog> queryQrtzTaskLogResult(int start, int limit, String taskName, String taskGroup,
			String status, Date queryStartDate, Date queryEndDate);

	/**
	 * 条件查询异常日志列表信息
	 * 
	 * @param taskName       任务名称
	 * @param taskGroup      任务组名
	 * @param status         执行状态
	 * @param queryStartDate 创建时间起
	 * @param queryEndDate   创建时间止
	 * @return 异常日志集合信息
	 */
	List<QrtzTaskLog> listQrtzTaskLog(String taskName, String taskGroup, String status, Date queryStartDate,
			Date queryEndDate);

	/**
	 * 插入定时任务执行日志
	 * 
	 * @param qrtzTaskLog 定时任务执行日志
	 */
	void insertQrtzTaskLog(QrtzTaskLog qrtzTaskLog);
}
