/*
 * Serves the REST endpoints for managing host records: a paged, filtered list, create, update,
 * delete, fetch by id, and enable or disable. Each handler passes its input to
 * DevopsHostInfoService and wraps the outcome in a ReqResult. Handlers that change data take the
 * caller from @CurrentUser and record that user's id on the row. The request carries no row-number
 * offset, so the list endpoint works it out from the page number and size.
 */
package com.lorvotix.cloud.devops.host.controller;

import com.lorvotix.cloud.common.dto.PageDto;
import com.lorvotix.cloud.common.enums.ResultCode;
import com.lorvotix.cloud.common.model.LoginUser;
import com.lorvotix.cloud.common.model.ReqResult;
import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.devops.host.entity.DevopsHostInfo;
import com.lorvotix.cloud.devops.host.service.DevopsHostInfoService;
import com.lorvotix.cloud.extension.security.support.annotation.CurrentUser;

import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 接口
 */
@RestController
@RequestMapping("devops/host/info")
public class DevopsHostInfoController {
    /**
     * Injected through the constructor; every endpoint goes through this service.
     */
    private final DevopsHostInfoService devopsHostInfoService;

    public DevopsHostInfoController(DevopsHostInfoService devopsHostInfoService) {
        this.devopsHostInfoService = devopsHostInfoService;
    }

    /**
     * 分页查询
     */
    @GetMapping("listPage")
    public ReqResult queryDevopsHostInfoResult(@ModelAttribute DevopsHostInfo devopsHostInfo, @ModelAttribute PageDto pageDto) {
        // The offset comes from a page number that starts at 1; for example, pageNo 3 with
        // pageSize 10 gives start 20. The protocol, name and status filters are read from the same
        // query parameters that bind into the entity.
        QueryResult<DevopsHostInfo> queryResult = devopsHostInfoService.queryDevopsHostInfoResult(
                (pageDto.getPageNo() - 1) * pageDto.getPageSize(), pageDto.getPageSize(),
                devopsHostInfo.getProtocol(),
                devopsHostInfo.getName(),
                devopsHostInfo.getStatus());
        return ReqResult.success(queryResult);
    }

    /**
     * 新增
     */
    @PostMapping("/insert")
    public ReqResult insertHost(@Validated @RequestBody DevopsHostInfo devopsHostInfo, @CurrentUser LoginUser loginUser) {
        // The creator is taken from the logged-in user and not from the request body; the service
        // then sets the id, status and creation time.
        devopsHostInfo.setCreateUser(loginUser.getUserId());
        devopsHostInfoService.insertDevopsHostInfo(devopsHostInfo);
        return ReqResult.success("新增成功");
    }

    /**
     * 修改
     */
    @PostMapping("/update")
    public ReqResult updateHost(@Validated @RequestBody DevopsHostInfo devopsHostInfo, @CurrentUser LoginUser loginUser) {
        // Only the modifying user is set here; the service copies the creator, creation time and
        // status from the stored row.
        devopsHostInfo.setModifyUser(loginUser.getUserId());
        devopsHostInfoService.updateDevopsHostInfo(devopsHostInfo);
        return ReqResult.success("修改成功");
    }

    /**
     * 删除
     */
    @PostMapping("/delete/{id}")
    public ReqResult deleteHost(@PathVariable Long id) {
        devopsHostInfoService.deleteDevopsHostInfo(id);
        return ReqResult.success("删除成功");
    }

    /**
     * 根据id获取详细信息
     */
    @GetMapping("/detail/{id}")
    public ReqResult getHost(@PathVariable Long id) {
        // A missing id returns a RECORD_NOT_FOUND failure result instead of throwing, unlike
        // delete, enable and disable, where the service throws a ServiceException.
        DevopsHostInfo devopsHostInfo = devopsHostInfoService.findByPk(DevopsHostInfo.class, id);
        return devopsHostInfo == null ? ReqResult.failure(ResultCode.RECORD_NOT_FOUND) : ReqResult.success(devopsHostInfo);
    }

    /**
     * 启用
     */
    @PostMapping("enable/{id}")
    public ReqResult start(@PathVariable Long id, @CurrentUser LoginUser loginUser) {
        // The service writes only if the host is not already enabled, so repeating the call still
        // returns success.
        devopsHostInfoService.enableDevopsHost(id, loginUser.getUserId());
        return ReqResult.success("启用成功");
    }

    /**
     * 禁用
     */
    @PostMapping("disable/{id}")
    public ReqResult stop(@PathVariable Long id, @CurrentUser LoginUser loginUser) {
        // Like enable, this writes only when the status actually changes.
        devopsHostInfoService.disableDevopsHost(id, loginUser.getUserId());
        return ReqResult.success("禁用成功");
    }

}
