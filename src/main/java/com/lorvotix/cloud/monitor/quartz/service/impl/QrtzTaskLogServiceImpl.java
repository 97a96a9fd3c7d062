package com.lorvotix.cloud.monitor.quartz.service.impl;

import com.lorvotix.cloud.common.utils.IdWorker;
import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.monitor.quartz.entity.QrtzTaskLog;
import com.lorvotix.cloud.monitor.quartz.repository.QrtzTaskLogDao;
import com.lorvotix.cloud.monitor.quartz.service.QrtzTaskLogService;
import com.lorvotix.cloud.service.base.impl.BaseServiceImpl;

import jakarta.annotation.Resource;

import java.util.Date;
import java.util.List;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 异常日志 业务层处理
 * </p>
 *
 */
@Service("QrtzTaskLogService")
public class QrtzTaskLogServiceImpl extends BaseServiceImpl<QrtzTaskLog> implements QrtzTaskLogService {

	@Resource(name = "QrtzTaskLogDao")
	private QrtzTaskLogDao qrtzTaskLogDao;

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
	 * 
	 */
	@Override
	public QueryResult<QrtzTaskLog> queryQrtzTaskLogResult(int start, int limit, String taskName,
			String taskGroup, String status, Date queryStartDate, Date queryEndDate) {
		return qrtzTaskLogDao.queryQrtzTaskLogResult(start, limit, taskName, taskGroup, status, queryStartDate,
				queryEndDate);
	}

	/**
	 * 条件查询异常日志列表信息
	 * 
	 * @param taskName       任务名称
	 * @param taskGroup      任务组名
	 * @param status         执行状态
	 * @param queryStartDate 创建时间起
	 * @param queryEndDate   创建时间止
	 * @return 异常日志集合信息
	 * 
	 */
	@Override
	public List<QrtzTaskLog> listQrtzTaskLog(String taskName, String taskGroup, String status, Date queryStartDate,
			Date queryEndDate) {
		return qrtzTaskLogDao.listQrtzTaskLog(taskName, taskGroup, status, queryStartDate, queryEndDate);
	}

	/**
	 * 插入定时任务执行日志
	 * 
	 * @param qrtzTaskLog 定时任务执行日志
	 */
	@Override
	public void insertQrtzTaskLog(QrtzTaskLog qrtzTaskLog) {
		if (qrtzTaskLog != null) {
			qrtzTaskLog.setId(IdWorker.getInstance().nextId());
			qrtzTaskLogDao.insert(qrtzTaskLog);
		}

	}

}
