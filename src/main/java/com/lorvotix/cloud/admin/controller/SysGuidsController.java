/*
 * Serves the admin/guids REST endpoints for platform records, backed by SysGuidsService. The
 * primary key here is a String guid rather than a Long. There is a tree listing, plus insert,
 * update, detail and delete. Insert and update stamp the current user's id onto the entity, and
 * each write is tagged with @Log. Detail returns RECORD_NOT_FOUND when no platform matches the
 * key. The other endpoints report success once the service returns.
 */
package com.lorvotix.cloud.admin.controller;

import com.lorvotix.cloud.admin.entity.SysGuids;
import com.lorvotix.cloud.admin.service.SysGuidsService;
import com.lorvotix.cloud.common.enums.ResultCode;
import com.lorvotix.cloud.common.model.LoginUser;
import com.lorvotix.cloud.common.model.ReqResult;
import com.lorvotix.cloud.extension.security.support.annotation.CurrentUser;
import com.lorvotix.cloud.logs.annotation.Log;
import com.lorvotix.cloud.logs.enums.BusinessTypeEnum;

import java.util.List;

import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("admin/guids")
public class SysGuidsController {
    private final SysGuidsService guidsService;

    /**
     * Constructor injection with a final field: Spring supplies the service once and every request
     * shares it.
     */
    public SysGuidsController(final SysGuidsService guidsService) {
        this.guidsService = guidsService;
    }

    /**
     * 查询树形平台列表
     * @param guid 平台ID
     * @return 平台树
     */
    @GetMapping("listTree")
    public ReqResult listTreeGuid(@RequestParam(name = "guid", defaultValue = "-1") String guid) {
        // Unlike the department and menu trees, guid is optional. If the parameter is absent or
        // empty, Spring substitutes "-1", so the service always receives a non-null value.
        List<SysGuids> treeGuidsList = this.guidsService.listTreeGuids(guid);
        return ReqResult.success(treeGuidsList);
    }

    /**
     * 新增平台信息
     * @param guids 平台信息
     * @param user 当前登录用户
     * @return 请求结果
     */
    @PostMapping("insert")
    @Log(title = "新增平台信息", businessType = BusinessTypeEnum.INSERT)
    public ReqResult insertGuid(@RequestBody @Validated SysGuids guids, @CurrentUser LoginUser user) {
        // createUser is set from the authenticated user after @Validated has checked the body,
        // which replaces any value the client sent.
        guids.setCreateUser(user.getUserId());
        this.guidsService.insertGuids(guids);
        return ReqResult.success("新增成功");
    }

    /**
     * 修改平台信息
     * @param guids 平台信息
     * @param user 当前登录用户
     * @return 请求结果
     */
    @PostMapping("update")
    @Log(title = "修改平台信息", businessType = BusinessTypeEnum.UPDATE)
    public ReqResult updateGuid(@RequestBody @Validated SysGuids guids, @CurrentUser LoginUser user) {
        // modifyUser is overwritten in the same way before the service applies the update.
        guids.setModifyUser(user.getUserId());
        this.guidsService.updateGuids(guids);
        return ReqResult.success("修改成功");
    }

    /**
     * 获取平台详情
     * @param guid 平台ID
     * @return 请求结果
     */
    @GetMapping("detail/{guid}")
    public ReqResult detailGuid(@PathVariable String guid) {
        // The path segment is passed to findByPk as a String key; a null result becomes
        // RECORD_NOT_FOUND.
        SysGuids guids = this.guidsService.findByPk(SysGuids.class, guid);
        return guids == null ? ReqResult.failure(ResultCode.RECORD_NOT_FOUND) : ReqResult.success(guids);
    }

    /**
     * 删除平台信息
     * @param guid 平台ID
     * @return 请求结果
     */
    @PostMapping("delete/{guid}")
    @Log(title = "删除平台信息", businessType = BusinessTypeEnum.DELETE)
    public ReqResult deleteGuid(@PathVariable String guid) {
        // Deletion is a POST keyed by the string guid, and success is returned whenever
        // deleteGuids does not throw.
        this.guidsService.deleteGuids(guid);
        return ReqResult.success("删除成功");
    }
}
