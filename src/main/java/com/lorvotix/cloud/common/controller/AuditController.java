/*
 * Serves read-only GET queries about the audit state of one record, identified by a table name and
 * an id. Each endpoint passes these values straight to the flow or detail service. Whatever comes
 * back is wrapped in ReqResult.success unchanged, so an empty result is still a success response.
 */
package com.lorvotix.cloud.common.controller;

import com.lorvotix.cloud.common.model.LoginUser;
import com.lorvotix.cloud.common.model.ReqResult;
import com.lorvotix.cloud.common.service.AuditDetailService;
import com.lorvotix.cloud.common.service.AuditFlowService;
import com.lorvotix.cloud.extension.security.support.annotation.CurrentUser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 说明：审核控制器，获取记录的审核情况
 */
@RestController
@RequestMapping("common/audit")
public class AuditController {

    private static final Logger log = LoggerFactory.getLogger(AuditController.class);

    /**
     * Flow queries use auditFlowService, and all three detail endpoints use auditDetailService.
     */
    private final AuditFlowService auditFlowService;

    private final AuditDetailService auditDetailService;

    public AuditController(AuditFlowService auditFlowService, AuditDetailService auditDetailService) {
        this.auditFlowService = auditFlowService;
        this.auditDetailService = auditDetailService;
    }

    /**
     * 获取审核流程
     */
    @GetMapping("getFlow")
    public ReqResult getAuditFlow(@RequestParam(value = "infoTable", required = false, defaultValue = "") String infoTable,
                                  @RequestParam(value = "infoId", required = false, defaultValue = "-1") Long infoId) {
        // A parameter that is left out arrives as "" or -1, not null, so the services receive
        // those values in that case.
        return ReqResult.success(auditFlowService.getAuditFlowByInfoId(infoTable, infoId));
    }

    /**
     * 获取审核详情（最新一条）
     */
    @GetMapping("getDetail")
    public ReqResult getNewAuditFlowDetail(@RequestParam(value = "infoTable", required = false, defaultValue = "") String infoTable,
                                           @RequestParam(value = "infoId", required = false, defaultValue = "-1") Long infoId) {
        // This takes the same table and id defaults as getFlow but asks for only the newest detail
        // entry.
        return ReqResult.success(auditDetailService.getNewAuditDetail(infoTable, infoId));
    }

    /**
     * 获取所有的审核详情
     */
    @GetMapping("listAllDetail")
    public ReqResult listAllAuditDetail(@RequestParam(value = "infoTable", required = false, defaultValue = "") String infoTable,
                                        @RequestParam(value = "infoId", required = false, defaultValue = "-1") Long infoId) {
        // This returns every detail entry for the record rather than only the newest.
        return ReqResult.success(auditDetailService.listAllAuditDetail(infoTable, infoId));
    }

    /**
     * 根据当前用户获取所有的审核详情
     */
    @GetMapping("listUserDetail")
    public ReqResult listUserAuditDetail(@RequestParam(value = "infoTable", required = false, defaultValue = "") String infoTable,
                                         @RequestParam(value = "infoId", required = false, defaultValue = "-1") Long infoId,
                                         @CurrentUser LoginUser user) {
        // The caller's user id, resolved through the @CurrentUser argument, is passed as a third
        // filter alongside the table and record id.
        return ReqResult.success(auditDetailService.listUserAuditDetail(infoTable, infoId, user.getUserId()));
    }

}
