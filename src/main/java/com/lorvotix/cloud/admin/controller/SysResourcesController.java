/*
 * Handles the admin/resources endpoints, scoping both list endpoints to one guid and forwarding
 * reads and writes to SysResourcesService, with every reply wrapped in ReqResult. Lombok's
 * RequiredArgsConstructor generates the constructor that injects the final service field. Paged
 * listing converts page number and size into an offset. Inserts and updates record the logged-in
 * user as creator or modifier before delegating.
 */
package com.lorvotix.cloud.admin.controller;

import com.lorvotix.cloud.admin.entity.SysResources;
import com.lorvotix.cloud.admin.service.SysResourcesService;
import com.lorvotix.cloud.common.dto.PageDto;
import com.lorvotix.cloud.common.enums.ResultCode;
import com.lorvotix.cloud.common.model.LoginUser;
import com.lorvotix.cloud.common.model.ReqResult;
import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.extension.security.support.annotation.CurrentUser;
import com.lorvotix.cloud.logs.annotation.Log;
import com.lorvotix.cloud.logs.enums.BusinessTypeEnum;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 资源信息管理接口。
 */
@RestController
@RequestMapping("admin/resources")
@RequiredArgsConstructor
public class SysResourcesController {

    /**
     * Set only through the Lombok-generated constructor, so adding another final field changes
     * that constructor's parameters.
     */
    private final SysResourcesService resourcesService;

    /**
     * 资源信息分页列表。
     *
     * @param pageDto 分页类。
     * @param guid    所属机构标识。
     * @return 符合条件的资源信息。
     */
    @GetMapping("listPage")
    public ReqResult listResources(@ModelAttribute PageDto pageDto, @RequestParam String guid) {
        // guid is required here, and Spring rejects the request without it. Page 2 with size 15
        // yields offset (2 - 1) * 15 = 15, and the size itself is passed as the limit.
        QueryResult<SysResources> resourcesResult = resourcesService.queryResourcesResult((pageDto.getPageNo() - 1) * pageDto.getPageSize(), pageDto.getPageSize(), guid);
        return ReqResult.success(resourcesResult);
    }

    /**
     * 资源信息列表。
     *
     * @param guid 所属机构标识。
     * @return 所有资源信息。
     */
    @GetMapping("listAll")
    public ReqResult listAllResources(@RequestParam(name = "guid") String guid) {
        // Returns every resource for the guid without paging, in a single list.
        List<SysResources> resourcesList = resourcesService.listResources(guid);
        return ReqResult.success(resourcesList);
    }

    /**
     * 新增资源信息。
     *
     * @param resources 资源信息实体类。
     * @param loginUser 当前登录用户信息。
     * @return 是否新增成功。
     */
    @PostMapping("insert")
    @Log(title = "新增资源信息", businessType = BusinessTypeEnum.INSERT)
    public ReqResult insertResource(@RequestBody @Validated SysResources resources,
                                    @CurrentUser LoginUser loginUser) {
        // The creator ID comes from the authenticated user and replaces any value in the body;
        // body validation has already passed by the time this line runs.
        resources.setCreateUser(loginUser.getUserId());
        resourcesService.insertResources(resources);
        return ReqResult.success("新增成功");
    }

    /**
     * 根据ID更新资源信息。
     *
     * @param resources 资源信息实体类。
     * @param loginUser 当前登录用户信息。
     * @return 是否更新成功。
     */
    @PostMapping("update")
    @Log(title = "修改资源信息", businessType = BusinessTypeEnum.UPDATE)
    public ReqResult updateResource(@RequestBody @Validated SysResources resources,
                                    @CurrentUser LoginUser loginUser) {
        // modifyUser is set before updateResources so the service sees the caller's ID; the target
        // resource is identified by the body, not the path.
        resources.setModifyUser(loginUser.getUserId());
        resourcesService.updateResources(resources);
        return ReqResult.success("修改成功");
    }

    /**
     * 查询资源信息详情。
     *
     * @param resId 资源ID。
     * @return 资源信息。
     */
    @GetMapping("detail/{resId}")
    public ReqResult detailResource(@PathVariable Long resId) {
        SysResources resources = resourcesService.findByPk(SysResources.class, resId);
        // A missing record maps to RECORD_NOT_FOUND; otherwise the entity is returned as the
        // payload.
        return resources == null ? ReqResult.failure(ResultCode.RECORD_NOT_FOUND) : ReqResult.success(resources);
    }

    /**
     * 根据ID删除资源信息。
     *
     * @param resId 资源ID。
     * @return 是否删除成功。
     */
    @PostMapping("delete/{resId}")
    @Log(title = "删除资源信息", businessType = BusinessTypeEnum.DELETE)
    public ReqResult deleteResource(@PathVariable Long resId) {
        // The success message is sent whenever deleteResources returns normally, whether or not a
        // row was removed.
        resourcesService.deleteResources(resId);
        return ReqResult.success("删除成功");
    }

}
