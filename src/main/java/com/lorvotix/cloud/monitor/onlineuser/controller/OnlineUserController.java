/*
 * REST endpoints for user login tokens, backed by SysUserTokenService: one lists the stored tokens
 * a page at a time with an optional device-type filter, and the other ends a session by deleting
 * its token. Forcing a user off takes two service calls in order: load the token row by its
 * primary key, then delete by that row's access token.
 */
package com.lorvotix.cloud.monitor.onlineuser.controller;

import com.lorvotix.cloud.admin.entity.SysUserToken;
import com.lorvotix.cloud.admin.service.SysUserTokenService;
import com.lorvotix.cloud.common.dto.PageDto;
import com.lorvotix.cloud.common.enums.ResultCode;
import com.lorvotix.cloud.common.model.ReqResult;
import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.logs.annotation.Log;
import com.lorvotix.cloud.logs.enums.BusinessTypeEnum;

import java.util.Map;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 在线用户
 */
@RestController
@RequestMapping("/monitor/onlineuser")
public class OnlineUserController {

    private final SysUserTokenService sysUserTokenService;

    public OnlineUserController(SysUserTokenService sysUserTokenService) {
        this.sysUserTokenService = sysUserTokenService;
    }

    /**
     * When deviceType is absent, it is bound as an empty string rather than null, so the service
     * always receives a non-null filter.
     */
    @GetMapping("listPage")
    public ReqResult listOnlineUser(@ModelAttribute PageDto pageDto, @RequestParam(value = "deviceType", required = false, defaultValue = "") String deviceType) {
        // Passes a row offset, as the task list endpoints do: page 2 of size 10 starts at row 10.
        // pageNo must be non-null, since intValue on null throws.
        QueryResult<Map<String, Object>> queryResult = sysUserTokenService.queryUserTokenResult((pageDto.getPageNo().intValue() - 1) * pageDto.getPageSize(), pageDto.getPageSize(), deviceType);
        return ReqResult.success(queryResult);
    }

    /**
     * Despite the method name, this removes a login token record. The annotation records the call
     * as a FORCE operation in the operation log.
     */
    @PostMapping("forceoff/{id}")
    @Log(title = "强制用户下线", businessType = BusinessTypeEnum.FORCE)
    public ReqResult deleteTenantInfo(@PathVariable Long id) {
        SysUserToken sysUserToken = sysUserTokenService.findByPk(SysUserToken.class, id);
        // An unknown id stops here with RECORD_NOT_FOUND, before anything is deleted.
        if (sysUserToken == null) {
            return ReqResult.failure(ResultCode.RECORD_NOT_FOUND);
        }
        // The delete is keyed on the access token string read from the loaded row, not on the id
        // from the path.
        sysUserTokenService.deleteByAccessToken(sysUserToken.getAccessToken());
        return ReqResult.success("强制下线成功");
    }
}
