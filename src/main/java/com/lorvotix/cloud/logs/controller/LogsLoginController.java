/*
 * Gives read access to login log records through a paged, filtered list, a single record by id,
 * and an Excel download. The list and export handlers take the same five filters: user name,
 * status and IP bound into a LogsLogin, plus the start and end dates bound into a DateDto. Only
 * the list handler uses PageDto. Every handler delegates to LogsLoginService and either wraps the
 * outcome in a ReqResult or writes straight to the response.
 */
package com.lorvotix.cloud.logs.controller;

import com.lorvotix.cloud.common.dto.DateDto;
import com.lorvotix.cloud.common.dto.PageDto;
import com.lorvotix.cloud.common.enums.ResultCode;
import com.lorvotix.cloud.common.model.ReqResult;
import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.common.utils.excel.ExcelUtil;
import com.lorvotix.cloud.logs.entity.LogsLogin;
import com.lorvotix.cloud.logs.service.LogsLoginService;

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
 * 管理系统登录日志 控制器
 */
@RestController
@RequestMapping("logs/login")
public class LogsLoginController {

    /**
     * Used only by the export handler, which has no result to report a failure through.
     */
    private static final Logger log = LoggerFactory.getLogger(LogsLoginController.class);

    private final LogsLoginService logsLoginService;

    /**
     * The service is supplied by constructor injection and held in a final field, so it is set
     * once and never replaced.
     */
    public LogsLoginController(LogsLoginService logsLoginService) {
        this.logsLoginService = logsLoginService;
    }

    /**
     * 分页查询列表
     */
    @GetMapping("listPage")
    public ReqResult listLogs(@ModelAttribute LogsLogin logsLogin,
                              @ModelAttribute PageDto pageDto,
                              @ModelAttribute DateDto dateDto) {
        // The offset is (pageNo - 1) * pageSize. For example, page 3 of size 20 starts at row 40
        // and page 1 at 0, while pageNo 0 gives -pageSize.
        QueryResult<LogsLogin> logsResult = logsLoginService.queryLoginLogResult(
                (pageDto.getPageNo() - 1) * pageDto.getPageSize(),
                pageDto.getPageSize(),
                logsLogin.getUserName(),
                logsLogin.getStatus(),
                logsLogin.getIpaddr(),
                dateDto.getQueryStartDate(),
                dateDto.getQueryEndDate());
        // The QueryResult from the service is returned unchanged inside a success result.
        return ReqResult.success(logsResult);
    }

    /**
     * 根据登录日志id，获取登录日志信息
     */
    @GetMapping("detail/{loginId}")
    public ReqResult getLogsLogin(@PathVariable("loginId") Long loginId) {
        // The lookup is by primary key through the generic findByPk, with LogsLogin.class naming
        // the entity type.
        LogsLogin logsLogin = logsLoginService.findByPk(LogsLogin.class, loginId);
        // A missing id gives RECORD_NOT_FOUND, never a success carrying null.
        return logsLogin != null ?
                ReqResult.success(logsLogin) :
                ReqResult.failure(ResultCode.RECORD_NOT_FOUND);
    }

    /**
     * 下载登录日志
     */
    @PostMapping("export2web")
    public void export2Web(@ModelAttribute LogsLogin logsLogin,
                           @ModelAttribute PageDto pageDto,
                           @ModelAttribute DateDto dateDto,
                           HttpServletResponse response) {
        try {
            // Export uses the same filters as listPage but ignores pageDto, so every matching row
            // is written.
            List<LogsLogin> dataList = logsLoginService.listLoginLog(
                    logsLogin.getUserName(),
                    logsLogin.getStatus(),
                    logsLogin.getIpaddr(),
                    dateDto.getQueryStartDate(),
                    dateDto.getQueryEndDate());
            // The LogsLogin class is passed as the row type. Its @ExcelProperty fields supply the
            // columns, and the two strings are the title arguments for the download.
            ExcelUtil.export2Web(response, "登录日志记录表", "用户登录日志", LogsLogin.class, dataList);
        } catch (Exception e) {
            // Failures are only logged. The method returns nothing, so the client receives no
            // error result.
            log.error("报表导出异常:", e);
        }
    }

}
