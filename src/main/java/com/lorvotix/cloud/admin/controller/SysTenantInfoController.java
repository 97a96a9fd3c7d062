/*
 * Provides the admin/tenant/info endpoints for paged tenant search, single-tenant lookup,
 * creation, update and deletion, each delegating to SysTenantInfoService and returning a
 * ReqResult. Search filters are bound from the query string onto a SysTenantInfo object, and the
 * page number and size become an offset and limit. Writes record the logged-in user as creator or
 * modifier before the service is called.
 */
package com.lorvotix.cloud.admin.controller;

import com.lorvotix.cloud.admin.entity.SysTenantInfo;
import com.lorvotix.cloud.admin.service.SysTenantInfoService;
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

/**
 * 租户信息控制器。
 */
@RestController
@RequestMapping("admin/tenant/info")
public class SysTenantInfoController {

    private final SysTenantInfoService sysTenantInfoService;

    /**
     * Constructor injection fixes the service reference before any request arrives.
     */
    public SysTenantInfoController(SysTenantInfoService sysTenantInfoService) {
        this.sysTenantInfoService = sysTenantInfoService;
    }

    /**
     * 租户信息列表。
     *
     * @param sysTenantInfo 租户信息,以查询条件形式传入。
     * @param pageDto       分页类。
     * @return 符合条件的租户信息。
     */
    @GetMapping("listPage")
    public ReqResult queryTenantInfoResult(@ModelAttribute SysTenantInfo sysTenantInfo, @ModelAttribute PageDto pageDto) {
        // Filters are name, serialNumber, type and status from the bound SysTenantInfo, each null
        // when absent from the query. The offset comes from the 1-based page number: page 5 of
        // size 8 gives (5 - 1) * 8 = 32.
        QueryResult<SysTenantInfo> queryResult = sysTenantInfoService.queryTenantInfoResult((pageDto.getPageNo() - 1) * pageDto.getPageSize(), pageDto.getPageSize(),
                sysTenantInfo.getName(), sysTenantInfo.getSerialNumber(), sysTenantInfo.getType(), sysTenantInfo.getStatus());
        return ReqResult.success(queryResult);
    }

    /**
     * 获取租户信息。
     *
     * @param id 租户主键。
     * @return 租户信息。
     */
    @GetMapping("detail/{id}")
    public ReqResult getTenantInfo(@PathVariable("id") Long id) {
        SysTenantInfo sysTenantInfo = sysTenantInfoService.findByPk(SysTenantInfo.class, id);
        // A tenant not found by its primary key yields RECORD_NOT_FOUND instead of a success with
        // no data.
        return sysTenantInfo == null ? ReqResult.failure(ResultCode.RECORD_NOT_FOUND) : ReqResult.success(sysTenantInfo);
    }

    /**
     * 新增租户信息。
     *
     * @param sysTenantInfo 租户信息实体类。
     * @param loginUser     登录用户信息。
     * @return 是否新增成功。
     */
    @PostMapping("insert")
    @Log(title = "新增租户信息", businessType = BusinessTypeEnum.INSERT)
    public ReqResult insertTenantInfo(@Validated @RequestBody SysTenantInfo sysTenantInfo,
                                      @CurrentUser LoginUser loginUser) {
        // Validation runs on the body before this method is entered. The creator is then forced to
        // the authenticated user's ID, replacing any supplied value, before insertTenantInfo
        // stores it.
        sysTenantInfo.setCreateUser(loginUser.getUserId());
        sysTenantInfoService.insertTenantInfo(sysTenantInfo);
        return ReqResult.success("新增成功");
    }

    /**
     * 根据ID更新租户信息。
     *
     * @param sysTenantInfo 租户信息实体类。
     * @param loginUser     登录用户信息。
     * @return 是否更新成功。
     */
    @PostMapping("update")
    @Log(title = "更新租户信息", businessType = BusinessTypeEnum.UPDATE)
    public ReqResult updateTenantInfo(@Validated @RequestBody SysTenantInfo sysTenantInfo,
                                      @CurrentUser LoginUser loginUser) {
        // modifyUser is overwritten with the caller's ID ahead of updateTenantInfo; the tenant to
        // change is identified by the body, not the path.
        sysTenantInfo.setModifyUser(loginUser.getUserId());
        sysTenantInfoService.updateTenantInfo(sysTenantInfo);
        return ReqResult.success("修改成功");
    }

    /**
     * 根据ID删除租户信息。
     *
     * @param id 租户ID。
     * @return 是否删除成功。
     */
    @PostMapping("delete/{id}")
    @Log(title = "删除租户信息", businessType = BusinessTypeEnum.DELETE)
    public ReqResult deleteTenantInfo(@PathVariable Long id) {
        // The reply reports success whenever deleteTenantInfo returns normally; no existence check
        // is done here.
        sysTenantInfoService.deleteTenantInfo(id);
        return ReqResult.success("删除成功");
    }
}
