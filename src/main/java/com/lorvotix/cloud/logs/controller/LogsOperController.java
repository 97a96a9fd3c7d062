/*
 * Exposes REST endpoints under "logs/oper" for operation-log records: a paged and filtered list, a
 * lookup by id, an Excel download and an Excel upload. Every endpoint delegates to
 * LogsOperService. The list and the download take the same filter fields from LogsOper and the
 * date range from DateDto. The upload passes the service to a LogsOperListener, which receives the
 * parsed rows. Results are wrapped in ReqResult, except for the download, which writes straight to
 * the servlet response.
 */
package com.lorvotix.cloud.logs.controller;

import com.alibaba.excel.EasyExcelFactory;
import com.lorvotix.cloud.common.dto.DateDto;
import com.lorvotix.cloud.common.dto.PageDto;
import com.lorvotix.cloud.common.enums.ResultCode;
import com.lorvotix.cloud.common.model.ReqResult;
import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.common.utils.excel.ExcelUtil;
import com.lorvotix.cloud.logs.entity.LogsOper;
import com.lorvotix.cloud.logs.listener.LogsOperListener;
import com.lorvotix.cloud.logs.service.LogsOperService;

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
import org.springframework.web.multipart.MultipartFile;

/**
 * 操作日志记录
 */
@RestController
@RequestMapping("logs/oper")
public class LogsOperController {

    private static final Logger log = LoggerFactory.getLogger(LogsOperController.class);

    /**
     * Set once through constructor injection and shared by all endpoints and by the import
     * listener.
     */
    private final LogsOperService logsOperService;

    public LogsOperController(LogsOperService logsOperService) {
        this.logsOperService = logsOperService;
    }

    /**
     * 分页查询列表
     */
    @GetMapping("listPage")
    public ReqResult listLogs(@ModelAttribute LogsOper logsOper, @ModelAttribute PageDto pageDto, @ModelAttribute DateDto dateDto) {
        // The page number is treated as 1-based and converted to a row offset: pageNo 3 with
        // pageSize 10 gives offset (3-1)*10 = 20 and limit 10.
        QueryResult<LogsOper> logsResult = logsOperService.queryOperLogResult((pageDto.getPageNo() - 1) * pageDto.getPageSize(), pageDto.getPageSize(),
                logsOper.getTitle(),
                logsOper.getBusinessType(),
                logsOper.getOperatorType(),
                logsOper.getOperIp(),
                logsOper.getOperName(),
                logsOper.getStatus(),
                dateDto.getQueryStartDate(),
                dateDto.getQueryEndDate());
        return ReqResult.success(logsResult);
    }

    /**
     * 根据操作日志id，获取操作日志信息
     */
    @GetMapping("detail/{operId}")
    public ReqResult detailLogsOper(@PathVariable Long operId) {
        LogsOper logsOper = logsOperService.findByPk(LogsOper.class, operId);
        // A missing id yields RECORD_NOT_FOUND rather than a success result with null data.
        return (logsOper == null) ? ReqResult.failure(ResultCode.RECORD_NOT_FOUND) : ReqResult.success(logsOper);
    }

    /**
     * 下载操作日志
     */
    @PostMapping("export2web")
    public void export2Web(@ModelAttribute LogsOper logsOper,
                           @ModelAttribute PageDto pageDto,
                           @ModelAttribute DateDto dateDto,
                           HttpServletResponse response) {
        try {
            // Uses the same filters as listPage but no offset or limit, so the whole filtered
            // result is exported.
            List<LogsOper> dataList = logsOperService.listOperLog(
                    logsOper.getTitle(),
                    logsOper.getBusinessType(),
                    logsOper.getOperatorType(),
                    logsOper.getOperIp(),
                    logsOper.getOperName(),
                    logsOper.getStatus(),
                    dateDto.getQueryStartDate(),
                    dateDto.getQueryEndDate());
            // The workbook is written to the response by ExcelUtil; any exception is only logged,
            // and the method returns nothing to the client.
            ExcelUtil.export2Web(response, "操作日志记录表", "用户操作日志", LogsOper.class, dataList);
        } catch (Exception e) {
            log.error("报表导出异常:", e);
        }
    }

    /**
     * 导入数据
     */
    @PostMapping("import2java")
    public ReqResult importJava(MultipartFile file) {
        try {
            // excel 导入监听器
            LogsOperListener listener = new LogsOperListener(logsOperService);
            // 根据注解关系映射，将 excel 转换成 bean 对象，并通过监听器保存数据
            EasyExcelFactory.read(file.getInputStream(), LogsOper.class, listener).sheet().doRead();
            return ReqResult.success("数据导入成功");
        } catch (Exception e) {
            log.error("数据导入异常:", e);
            // Every failure, whatever its cause, is reported to the client as PARAM_IS_BLANK; the
            // real exception appears only in the log.
            return ReqResult.failure(ResultCode.PARAM_IS_BLANK);
        }
    }

}
