/*
 * Serves the admin/message/info REST endpoints for message contents, together with a push action.
 * The CRUD endpoints go through SysMessageInfoService. Push calls that service first and then asks
 * SysMessageRecordService to recount users' unread messages, so this controller is the one that
 * ties the two services together. Writes stamp the current user's id onto the entity or DTO and
 * are tagged with @Log; push is logged as an UPDATE. Detail returns RECORD_NOT_FOUND when nothing
 * matches.
 */
package com.lorvotix.cloud.admin.controller;

import com.lorvotix.cloud.admin.dto.MessagePushDto;
import com.lorvotix.cloud.admin.entity.SysMessageInfo;
import com.lorvotix.cloud.admin.service.SysMessageInfoService;
import com.lorvotix.cloud.admin.service.SysMessageRecordService;
import com.lorvotix.cloud.common.dto.PageDto;
import com.lorvotix.cloud.common.enums.ResultCode;
import com.lorvotix.cloud.common.model.LoginUser;
import com.lorvotix.cloud.common.model.ReqResult;
import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.extension.security.support.annotation.CurrentUser;
import com.lorvotix.cloud.logs.annotation.Log;
import com.lorvotix.cloud.logs.enums.BusinessTypeEnum;

import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("admin/message/info")
public class SysMessageInfoController {
    private final SysMessageInfoService sysMessageInfoService;
    private final SysMessageRecordService sysMessageRecordService;

    /**
     * Both services are injected through this only constructor and kept in final fields.
     */
    public SysMessageInfoController(SysMessageInfoService sysMessageInfoService, SysMessageRecordService sysMessageRecordService) {
        this.sysMessageInfoService = sysMessageInfoService;
        this.sysMessageRecordService = sysMessageRecordService;
    }

    /**
     * 消息信息列表
     */
    @GetMapping(value = "listPage")
    public ReqResult queryMessageInfoResult(SysMessageInfo messageInfo, @ModelAttribute PageDto pageDto) {
        // messageInfo is unannotated, so Spring binds it from query parameters like a model
        // attribute. Offset is (pageNo - 1) * pageSize; for example, page 2 of size 15 starts at
        // row 15. The filters are type, title and pushStatus.
        QueryResult<SysMessageInfo> queryResult = sysMessageInfoService.queryMessageInfoResult(
                (pageDto.getPageNo() - 1) * pageDto.getPageSize(), pageDto.getPageSize(),
                messageInfo.getType(), messageInfo.getTitle(), messageInfo.getPushStatus());
        return ReqResult.success(queryResult);
    }

    /**
     * 新增消息内容
     */
    @PostMapping(value = "insert")
    @Log(title = "新增消息内容", businessType = BusinessTypeEnum.INSERT)
    public ReqResult insertMessageInfo(@Validated @RequestBody SysMessageInfo messageInfo, @CurrentUser LoginUser user) {
        // The creator id is taken from the authenticated user after validation, and it overrides
        // any value in the body.
        messageInfo.setCreateUser(user.getUserId());
        sysMessageInfoService.insertMessageInfo(messageInfo);
        return ReqResult.success("新增成功");
    }

    /**
     * 修改消息内容
     */
    @PostMapping(value = "update")
    @Log(title = "更新消息内容", businessType = BusinessTypeEnum.UPDATE)
    public ReqResult updateMessageInfo(@Validated @RequestBody SysMessageInfo messageInfo, @CurrentUser LoginUser user) {
        // modifyUser is set from the current user before the update is handed to the service.
        messageInfo.setModifyUser(user.getUserId());
        sysMessageInfoService.updateMessageInfo(messageInfo);
        return ReqResult.success("修改成功");
    }

    /**
     * 获取消息内容
     */
    @GetMapping(value = "detail/{id}")
    public ReqResult getMessageInfo(@PathVariable("id") Long id) {
        SysMessageInfo sysMessageInfo = sysMessageInfoService.findByPk(SysMessageInfo.class, id);
        // A null lookup result is reported as RECORD_NOT_FOUND.
        return sysMessageInfo == null ? ReqResult.failure(ResultCode.RECORD_NOT_FOUND) : ReqResult.success(sysMessageInfo);
    }

    /**
     * 删除消息内容
     */
    @PostMapping(value = "delete/{id}")
    @Log(title = "删除消息内容", businessType = BusinessTypeEnum.DELETE)
    public ReqResult deleteMessageInfo(@PathVariable Long id) {
        // Delete uses POST with the id in the path and reports success if deleteMessageInfo does
        // not throw.
        sysMessageInfoService.deleteMessageInfo(id);
        return ReqResult.success("删除成功");
    }

    /**
     * 推送消息
     */
    @PostMapping(value = "push")
    @Log(title = "推送消息", businessType = BusinessTypeEnum.UPDATE)
    public ReqResult pushMessageInfo(@Validated @RequestBody MessagePushDto messagePushDto, @CurrentUser LoginUser user) {
        // 设置推送人
        messagePushDto.setOperUser(user.getUserId());
        // The recount below runs only after this call returns. If the push throws, no recount
        // happens and no success result is sent.
        sysMessageInfoService.pushMessage(messagePushDto);
        // 重新统计用户的未读消息数量
        sysMessageRecordService.statisticsPushUnreadMessage();
        // Success is returned only after both the push and the unread recount have completed.
        return ReqResult.success("推送成功");
    }
}
