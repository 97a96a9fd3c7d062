/*
 * Serves the scheduled-task run log over HTTP as a paged list, a single record by id and a
 * spreadsheet download. The list and the export take the same name, group, status and date filters
 * from request parameters. The list turns the page number into a row offset, while the export
 * writes every matching row straight into the response. Export failures are logged and rethrown as
 * a ServiceException carrying SYSTEM_ERROR.
 */
package com.lorvotix.cloud.monitor.quartz.controller;

import com.lorvotix.cloud.common.dto.DateDto;
import com.lorvotix.cloud.common.dto.PageDto;
import com.lorvotix.cloud.common.enums.ResultCode;
import com.lorvotix.cloud.common.exception.ServiceException;
import com.lorvotix.cloud.common.model.ReqResult;
import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.common.utils.excel.ExcelUtil;
import com.lorvotix.cloud.monitor.quartz.entity.QrtzTaskLog;
import com.lorvotix.cloud.monitor.quartz.service.QrtzTaskLogService;

import jakarta.servlet.http.HttpServletResponse;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 定时任务日志
 */
@RestController
@RequestMapping("monitor/quartz/task/log")
public class QrtzTaskLogController {
    /**
     * Used only by the export error path below.
     */
    private static final Logger log = LoggerFactory.getLogger(QrtzTaskLogController.class);

    private final QrtzTaskLogService qrtzTaskLogService;

    public QrtzTaskLogController(QrtzTaskLogService qrtzTaskLogService) {
        this.qrtzTaskLogService = qrtzTaskLogService;
    }

    @GetMapping("listPage")
    public ReqResult listQrtzTaskLog(@ModelAttribute QrtzTaskLog qrtzTaskLog, @ModelAttribute DateDto dateDto, @ModelAttribute PageDto pageDto) {
        // Uses the same offset rule as the task list, so pageNo 2 with pageSize 10 starts at row
        // 10. The DateDto start and end dates narrow the results by time.
        QueryResult<QrtzTaskLog> taskResult = qrtzTaskLogService.queryQrtzTaskLogResult((pageDto.getPageNo().intValue() - 1) * pageDto.getPageSize().intValue(), pageDto.getPageSize(),
                qrtzTaskLog.getTaskName(), qrtzTaskLog.getTaskGroup(), qrtzTaskLog.getStatus(), dateDto.getQueryStartDate(), dateDto.getQueryEndDate());
        return ReqResult.success(taskResult);
    }

    @GetMapping("detail/{logId}")
    public ReqResult detailQrtzTaskLog(@PathVariable Long logId) {
        // The lookup is by primary key alone, with no name, group or date filtering.
        QrtzTaskLog qrtzTaskLog = qrtzTaskLogService.findByPk(QrtzTaskLog.class, logId);
        // An unknown logId answers RECORD_NOT_FOUND rather than a success wrapping a null record.
        return qrtzTaskLog==null? ReqResult.failure(ResultCode.RECORD_NOT_FOUND):ReqResult.success(qrtzTaskLog);
    }

    @PostMapping("export2web")
    public void export2Web(@ModelAttribute QrtzTaskLog qrtzTaskLog, @ModelAttribute PageDto pageDto, @ModelAttribute DateDto dateDto, HttpServletResponse response) {
        try {
            // Uses the same name, group, status and date filters as listPage and loads all
            // matching rows in one list.
            List<QrtzTaskLog> dataList = qrtzTaskLogService.listQrtzTaskLog(qrtzTaskLog.getTaskName(), qrtzTaskLog.getTaskGroup(), qrtzTaskLog.getStatus(), dateDto.getQueryStartDate(), dateDto.getQueryEndDate());
            // The workbook is written directly into the servlet response, which is why this
            // endpoint returns void instead of a ReqResult.
            ExcelUtil.export2Web(response, "调度日志记录表", "调度日志信息", QrtzTaskLog.class, dataList);
        } catch (Exception e) {
            // Any exception from either the query or the write lands here and is logged with its
            // stack trace.
            log.error("报表导出异常:", e);
            // The caller gets a ServiceException with SYSTEM_ERROR in place of the original
            // exception.
            throw new ServiceException(ResultCode.SYSTEM_ERROR, "报表导出异常");
        }
    }
}
