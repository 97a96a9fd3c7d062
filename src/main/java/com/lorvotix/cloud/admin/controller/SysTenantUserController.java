/*
 * Exposes HTTP endpoints under admin/tenant/user that read and change tenant-user records, with
 * every handler making one call to SysTenantUserService and wrapping the outcome in a ReqResult.
 * The list handler turns page number and size into an offset and takes its filters from a bound
 * SysTenantUser. The insert and update handlers write the caller's user id onto the entity before
 * the service call. The bind, refuse, unbind and manager endpoints take only a path id. The
 * controller holds no state besides the injected service.
 */
package com.lorvotix.cloud.admin.controller;

import com.lorvotix.cloud.admin.entity.SysTenantUser;
import com.lorvotix.cloud.admin.service.SysTenantUserService;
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
@RequestMapping("admin/tenant/user")
public class SysTenantUserController {

    /**
     * Set once through the constructor and used by every handler.
     */
    private final SysTenantUserService sysTenantUserService;

    public SysTenantUserController(SysTenantUserService sysTenantUserService) {
        this.sysTenantUserService = sysTenantUserService;
    }

    @GetMapping("listPage")
    public ReqResult queryTenantUserResult(@ModelAttribute SysTenantUser sysTenantUser, @ModelAttribute PageDto pageDto) {
        // The offset is (pageNo - 1) * pageSize, so pages are counted from 1: pageNo 3 with
        // pageSize 10 asks for rows starting at 20. Only tenant id, user name and bind status are
        // read from the bound entity as filters; its other fields are ignored.
        QueryResult<SysTenantUser> queryResult = sysTenantUserService.queryTenantUserResult((pageDto.getPageNo() - 1) * pageDto.getPageSize(), pageDto.getPageSize(),
                sysTenantUser.getTenantId(), sysTenantUser.getUserName(), sysTenantUser.getBindStatus());

        return ReqResult.success(queryResult);
    }

    @GetMapping("detail/{id}")
    public ReqResult getTenantUser(@PathVariable("id") Long id) {
        SysTenantUser sysTenantUser = sysTenantUserService.findByPk(SysTenantUser.class, id);

        // A missing record gives a RECORD_NOT_FOUND failure rather than a success that carries
        // null.
        return sysTenantUser == null ? ReqResult.failure(ResultCode.RECORD_NOT_FOUND) : ReqResult.success(sysTenantUser);
    }

    @Log(title = "新增租户用户", businessType = BusinessTypeEnum.INSERT)
    @PostMapping("insert")
    public ReqResult insertTenantUser(@Validated @RequestBody SysTenantUser sysTenantUser, @CurrentUser LoginUser user) {
        // The creating user comes from the resolved login user, so any value sent for it in the
        // request body is overwritten.
        sysTenantUser.setCreateUser(user.getUserId());
        sysTenantUserService.insertTenantUser(sysTenantUser);

        return ReqResult.success("新增成功");
    }

    @Log(title = "更新租户用户", businessType = BusinessTypeEnum.UPDATE)
    @PostMapping("update")
    public ReqResult updateTenantUser(@Validated @RequestBody SysTenantUser sysTenantUser, @CurrentUser LoginUser user) {
        // The modifying user is taken from the login user in the same way, overriding whatever the
        // body carried.
        sysTenantUser.setModifyUser(user.getUserId());
        sysTenantUserService.updateTenantUser(sysTenantUser);

        return ReqResult.success("修改成功");
    }

    @Log(title = "绑定租户用户", businessType = BusinessTypeEnum.DELETE)
    @PostMapping("bound/{id}")
    public ReqResult bindTenantUser(@PathVariable Long id) {
        // These id-only actions read no body and record no current user; the service is given
        // nothing but the id.
        sysTenantUserService.boundTenantUser(id);

        return ReqResult.success("绑定成功");
    }

    @Log(title = "拒绝租户用户", businessType = BusinessTypeEnum.DELETE)
    @PostMapping("refuse/{id}")
    public ReqResult refuseTenantUser(@PathVariable Long id) {
        sysTenantUserService.refuseTenantUser(id);

        return ReqResult.success("操作成功");
    }

    @Log(title = "解绑租户用户", businessType = BusinessTypeEnum.DELETE)
    @PostMapping("unbound/{id}")
    public ReqResult unbindTenantUser(@PathVariable Long id) {
        sysTenantUserService.unboundTenantUser(id);

        return ReqResult.success("解绑成功");
    }

    @Log(title = "修改租户用户管理员身份", businessType = BusinessTypeEnum.DELETE)
    @PostMapping("setting/manager/{id}")
    public ReqResult settingManagerTenantUser(@PathVariable Long id) {
        sysTenantUserService.settingManagerTenantUser(id);

        return ReqResult.success("修改成功");
    }
}
