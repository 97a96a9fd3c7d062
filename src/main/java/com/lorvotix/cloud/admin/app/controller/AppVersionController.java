/*
 * REST endpoints under admin/app/version that list, create, edit, read, publish and delete app
 * version records, each delegating to AppVersionService and wrapping the outcome in ReqResult.
 * Create and edit take a validated JSON body and stamp the current user's id on it before the
 * service fills in ids and times; release passes the user's id along. The four write endpoints
 * carry @Log with their business type, while list and detail do not. A missing record comes back
 * from detail as a RECORD_NOT_FOUND failure, and from release and delete as a ServiceException
 * thrown by the service.
 */
package com.lorvotix.cloud.admin.app.controller;

import com.lorvotix.cloud.admin.app.entity.AppVersion;
import com.lorvotix.cloud.admin.app.service.AppVersionService;
import com.lorvotix.cloud.extension.security.support.annotation.CurrentUser;
import com.lorvotix.cloud.logs.annotation.Log;
import com.lorvotix.cloud.common.model.ReqResult;
import com.lorvotix.cloud.common.dto.PageDto;
import com.lorvotix.cloud.logs.enums.BusinessTypeEnum;
import com.lorvotix.cloud.logs.aspect.enums.OperatorType;
import com.lorvotix.cloud.common.enums.ResultCode;
import com.lorvotix.cloud.common.model.LoginUser;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Tag(name = "App版本接口")
@RestController
@RequestMapping("admin/app/version")
public class AppVersionController {

	private final AppVersionService appVersionService;

	public AppVersionController(AppVersionService appVersionService) {
		this.appVersionService = appVersionService;
	}

	/**
	 * 查询App版本分页列表
	 * @param pageDTO 分页参数
	 * @return 版本列表
	 */
	@Operation(summary = "App版本列表")
	@GetMapping("listPage")
	public ReqResult listPageAppVersion(@ModelAttribute PageDto pageDTO, @RequestParam(value = "platform",defaultValue = "") String platform,
										 @RequestParam(value = "publishState", defaultValue = "") String publishState){
		// pageNo is treated as 1-based, so pageNo 3 with pageSize 20 gives offset 40 and limit 20.
		// An omitted platform or publishState arrives as "", which the DAO query reads as no
		// filter on that column.
		return ReqResult.success(
				appVersionService.queryAppVersionResult((pageDTO.getPageNo()-1) * pageDTO.getPageSize(), pageDTO.getPageSize(),
						platform, publishState));
	}

	/**
	 * 新增APP版本
	 * @param appVersion 版本信息
	 * @param user 当前登录用户
	 * @return 新增成功
	 */
	@PostMapping(value = "insert")
	@Operation(summary = "新增APP版本")
	@Log(title = "新增APP版本", businessType = BusinessTypeEnum.INSERT,
			operatorType = OperatorType.MANAGE)
	public ReqResult insertAppVersion(@RequestBody @Validated AppVersion appVersion, @CurrentUser LoginUser user) {
		// Overwrites any creator sent in the body with the logged-in user; the service then sets
		// the id and createTime.
		appVersion.setCreateUser(user.getUserId());
        appVersionService.insertAppVersion(appVersion);
		return ReqResult.success("版本新增成功");
	}

	/**
	 * 修改APP版本
	 * @param appVersion 版本信息
	 * @param user 当前登录用户
	 * @return 修改成功
	 */
	@PostMapping(value = "update")
	@Operation(summary = "修改APP版本")
	@Log(title = "修改APP版本", businessType = BusinessTypeEnum.UPDATE,
			operatorType = OperatorType.MANAGE)
	public ReqResult updateAppVersion(@RequestBody @Validated AppVersion appVersion, @CurrentUser LoginUser user) {
		// Only the modifier is set here; modifyTime is stamped by the service, which also clears
		// the upgrade-check cache.
		appVersion.setModifyUser(user.getUserId());
        appVersionService.updateAppVersion(appVersion);
		return ReqResult.success("版本修改成功");
	}

    /**
     * 获取APP版本信息
     * @param versionId 版本ID
     * @return 版本信息
     */
    @GetMapping("detail/{versionId}")
    @Operation(summary = "获取APP版本")
    public ReqResult getAppVersion(@PathVariable Long versionId) {
        // Unlike release and delete, an unknown id here yields a failure result instead of an
        // exception.
        AppVersion appVersion = appVersionService.findByPk(AppVersion.class, versionId);
        return appVersion == null ? ReqResult.failure(ResultCode.RECORD_NOT_FOUND) : ReqResult.success(appVersion);
    }

    /**
     * 发布APP版本
     * @param versionId 版本ID
     * @param user 当前登录用户
     * @return 发布结果
     */
    @PostMapping("release/{versionId}")
    @Operation(summary = "发布APP版本")
    @Log(title = "发布APP版本", businessType = BusinessTypeEnum.UPDATE,
            operatorType = OperatorType.MANAGE)
    public ReqResult releaseAppVersion(@PathVariable Long versionId, @CurrentUser LoginUser user) {
        // The service marks the version as published with state "T", so it can become the answer
        // to upgrade checks.
        appVersionService.releaseAppVersion(versionId, user.getUserId());
        return ReqResult.success("发布成功");
    }

    /**
     * 删除APP版本
     * @param versionId 版本ID
     * @return 删除结果
     */
    @PostMapping("delete/{versionId}")
    @Operation(summary = "删除APP版本")
    @Log(title = "删除APP版本", businessType = BusinessTypeEnum.DELETE,
            operatorType = OperatorType.MANAGE)
    public ReqResult deleteAppVersion(@PathVariable Long versionId) {
        // No user is recorded for deletions; the service checks that the id exists before removing
        // it.
        appVersionService.deleteAppVersion(versionId);
        return ReqResult.success("删除成功");
    }

}
