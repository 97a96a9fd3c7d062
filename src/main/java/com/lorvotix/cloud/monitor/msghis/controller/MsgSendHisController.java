package com.lorvotix.cloud.monitor.msghis.controller;

import com.lorvotix.cloud.common.dto.DateDto;
import com.lorvotix.cloud.common.dto.PageDto;
import com.lorvotix.cloud.common.enums.ResultCode;
import com.lorvotix.cloud.common.model.ReqResult;
import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.monitor.msghis.entity.MsgSendHis;
import com.lorvotix.cloud.monitor.msghis.service.MsgSendHisService;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Read-only endpoints for message send history under monitor/msghis; both handlers only query
 * through the service.
 */
@RestController
@RequestMapping("monitor/msghis")
public class MsgSendHisController {

    private final MsgSendHisService msgSendHisService;

    public MsgSendHisController(MsgSendHisService msgSendHisService) {
        this.msgSendHisService = msgSendHisService;
    }

    /**
     * 查询短信发送记录
     *
     * @param mobile  手机号
     * @param useFor  用途
     * @param dateDto 日期参数
     * @param pageDto 分页参数
     * @return 分页查询结果
     */
    @GetMapping("listPage")
    public ReqResult listMsgSendHis(@RequestParam(value = "mobile", required = false, defaultValue = "") String mobile,
                                    @RequestParam(value = "useFor", required = false, defaultValue = "") String useFor,
                                    @ModelAttribute DateDto dateDto,
                                    @ModelAttribute PageDto pageDto) {

        // Absent mobile or useFor arrive as empty strings, which the query treats as no filter.
        // The row offset is (pageNo - 1) * pageSize, so page 1 becomes start 0.
        QueryResult<MsgSendHis> msgSendHisResult = this.msgSendHisService
                .queryMsgSendHisResult((pageDto.getPageNo() - 1) * pageDto.getPageSize(), pageDto.getPageSize(), mobile, useFor, dateDto.getQueryStartDate(), dateDto.getQueryEndDate());

        return ReqResult.success(msgSendHisResult);
    }

    /**
     * 查询一条短信
     *
     * @param id 发送消息id
     * @return {@link ReqResult}
     */
    @GetMapping("detail/{id}")
    public ReqResult getMsgSendHis(@PathVariable("id") Long id) {
        MsgSendHis msgSendHis = this.msgSendHisService.findByPk(MsgSendHis.class, id);
        // A missing id yields a RECORD_NOT_FOUND failure result rather than an exception or an
        // empty success.
        return msgSendHis != null ? ReqResult.success(msgSendHis) : ReqResult.failure(ResultCode.RECORD_NOT_FOUND);
    }

}
