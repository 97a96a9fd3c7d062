/*
 * Serves read-only admin/message/record REST endpoints over SysMessageRecordService: a paged,
 * filtered search of message records and a lookup of a single record by id.
 */
package com.lorvotix.cloud.admin.controller;

import com.lorvotix.cloud.admin.entity.SysMessageRecord;
import com.lorvotix.cloud.admin.service.SysMessageRecordService;
import com.lorvotix.cloud.common.dto.PageDto;
import com.lorvotix.cloud.common.model.ReqResult;
import com.lorvotix.cloud.common.utils.QueryResult;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("admin/message/record")
public class SysMessageRecordController {

    private final SysMessageRecordService sysMessageRecordService;

    public SysMessageRecordController(SysMessageRecordService sysMessageRecordService) {
        this.sysMessageRecordService = sysMessageRecordService;
    }

    /**
     * 消息记录列表
     */
    @GetMapping(value = "listPage")
    public ReqResult queryMessageRecordResult(SysMessageRecord messageRecord, @ModelAttribute PageDto pageDto) {
        // Page numbers are 1-based: offset = (pageNo - 1) * pageSize, so page 1 of size 10 starts
        // at row 0. The filters are messageId, receiverName, readStatus and deleteStatus, bound
        // from query parameters.
        QueryResult<SysMessageRecord> queryResult = sysMessageRecordService.queryMessageRecordResult(
                (pageDto.getPageNo() - 1) * pageDto.getPageSize(), pageDto.getPageSize(),
                messageRecord.getMessageId(), messageRecord.getReceiverName(), messageRecord.getReadStatus(), messageRecord.getDeleteStatus());
        return ReqResult.success(queryResult);
    }

    /**
     * 获取消息记录
     */
    @GetMapping(value = "detail/{id}")
    public ReqResult getMessageRecord(@PathVariable("id") Long id) {
        // This endpoint has no null check of its own, so the response is a success wrapping
        // whatever getMessageRecord returns, unless that call throws.
        return ReqResult.success(this.sysMessageRecordService.getMessageRecord(id));
    }

}
