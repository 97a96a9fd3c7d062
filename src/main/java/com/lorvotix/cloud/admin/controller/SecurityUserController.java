/*
 * Serves data about the authenticated caller under "security": departments, roles, menus, router
 * trees, login accounts, profile rows, a combined info view, and a password change. Each handler
 * receives the user resolved by the CurrentUser argument annotation. It returns PARAM_ERROR when
 * that user or a required query parameter is missing. Otherwise it uses the user's id as the key
 * into one of the injected services and wraps the result in a ReqResult success. The userinfo
 * endpoint gathers four lookups into one map, so a single call returns the profile, config,
 * departments and roles together.
 */
package com.lorvotix.cloud.admin.controller;

import com.lorvotix.cloud.admin.entity.SysDepts;
import com.lorvotix.cloud.admin.entity.SysMenus;
import com.lorvotix.cloud.admin.entity.SysRoles;
import com.lorvotix.cloud.admin.entity.SysUserBase;
import com.lorvotix.cloud.admin.entity.SysUserConfig;
import com.lorvotix.cloud.admin.entity.SysUserLogin;
import com.lorvotix.cloud.admin.entity.SysUsers;
import com.lorvotix.cloud.admin.service.SysDeptsService;
import com.lorvotix.cloud.admin.service.SysMenusService;
import com.lorvotix.cloud.admin.service.SysRolesService;
import com.lorvotix.cloud.admin.service.SysUserBaseService;
import com.lorvotix.cloud.admin.service.SysUserConfigService;
import com.lorvotix.cloud.admin.service.SysUserLoginService;
import com.lorvotix.cloud.admin.service.SysUsersService;
import com.lorvotix.cloud.common.model.ReqResult;
import com.lorvotix.cloud.common.enums.ResultCode;
import com.lorvotix.cloud.common.utils.StringsUtil;
import com.lorvotix.cloud.common.model.LoginUser;
import com.lorvotix.cloud.extension.security.support.annotation.CurrentUser;
import com.lorvotix.cloud.logs.annotation.Log;
import com.lorvotix.cloud.logs.enums.BusinessTypeEnum;
import com.lorvotix.cloud.security.dto.PasswordChangeDto;

import io.swagger.v3.oas.annotations.Hidden;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 安全中心当前用户信息接口
 */
@Hidden
@RestController("adminSecurityUserController")
@RequestMapping("security")
public class SecurityUserController {
	
	private final SysDeptsService deptsService;
	
	private final SysMenusService menusService;
	
	private final SysRolesService rolesService;
	
	private final SysUsersService usersService;
	
	private final SysUserBaseService userBaseService;
	
	private final SysUserLoginService userLoginService;
	
	private final SysUserConfigService userConfigService;

	/**
	 * All seven services arrive through constructor injection and are kept in final fields, so the
	 * controller holds no mutable state between requests.
	 */
	public SecurityUserController(SysDeptsService deptsService, SysMenusService menusService,
			SysRolesService rolesService, SysUsersService usersService, SysUserBaseService userBaseService,
			SysUserLoginService userLoginService, SysUserConfigService userConfigService) {
		this.deptsService = deptsService;
		this.menusService = menusService;
		this.rolesService = rolesService;
		this.usersService = usersService;
		this.userBaseService = userBaseService;
		this.userLoginService = userLoginService;
		this.userConfigService = userConfigService;
	}
	

	@GetMapping("list/userdepts")
	public ReqResult listCurrUserDepts(@CurrentUser LoginUser user, String guid) {
		// The guid is passed on to the department lookup. A null or empty guid is rejected before
		// any service call, as is a request with no resolved user.
		if ((user == null) || StringsUtil.isEmpty(guid)) {
			return ReqResult.failure(ResultCode.PARAM_ERROR);
		}
		List<SysDepts> deptsList = deptsService.listDeptsByUserId(user.getUserId(), guid);
		return ReqResult.success(deptsList);
	}
	

	@GetMapping("list/userroles")
	public ReqResult listCurrUserRoles(@CurrentUser LoginUser user, Long deptId) {
		// deptId chooses which department's roles are listed, and the check keeps a null id from
		// reaching the service.
		if ((user == null) || (deptId == null)) {
			return ReqResult.failure(ResultCode.PARAM_ERROR);
		}
		List<SysRoles> rolesList = rolesService.listRolesByUserId(user.getUserId(), deptId);
		return ReqResult.success(rolesList);
	}
	

	@GetMapping("list/usermenus")
	public ReqResult listCurrUserMenus(@CurrentUser LoginUser user, Long deptId, String guid) {
		// The menu lookup needs the department and the guid as well as the user, so all three must
		// be present.
		if ((user == null) || (deptId == null) || StringsUtil.isEmpty(guid)) {
			return ReqResult.failure(ResultCode.PARAM_ERROR);
		}
		List<SysMenus> menusList = menusService.listMenusByUserId(user.getUserId(), deptId, guid);
		return ReqResult.success(menusList);
	}
	

	@GetMapping("list/useraccounts")
	public ReqResult listUserLoginAccounts(@CurrentUser LoginUser user) {
		if (user == null) {
			return ReqResult.failure(ResultCode.PARAM_ERROR);
		}
		// The caller's user id is the only filter applied when listing login accounts.
		List<SysUserLogin> loginAccountsList = userLoginService.listUserLoginByUserId(user.getUserId());
		return ReqResult.success(loginAccountsList);
	}
	

	@GetMapping("get/users")
	public ReqResult getCurrUsers(@CurrentUser LoginUser user) {
		if (user == null) {
			return ReqResult.failure(ResultCode.PARAM_ERROR);
		}
		// The lookup result is wrapped without a null check, so a missing row still gives a
		// success response carrying whatever findByPk returned.
		return ReqResult.success(usersService.findByPk(SysUsers.class, user.getUserId()));
	}
	

	@GetMapping("get/userbase")
	public ReqResult getCurrUserBase(@CurrentUser LoginUser user) {
		if (user == null) {
			return ReqResult.failure(ResultCode.PARAM_ERROR);
		}
		// The user id also serves as the primary key of the user base row, in the same pattern as
		// get/users.
		return ReqResult.success(userBaseService.findByPk(SysUserBase.class, user.getUserId()));
	}
	

	@GetMapping("get/userconfig")
	public ReqResult getCurrUserConfig(@CurrentUser LoginUser user) {
		if (user == null) {
			return ReqResult.failure(ResultCode.PARAM_ERROR);
		}
		// Config rows are likewise keyed by the user id and are returned without a null check.
		return ReqResult.success(userConfigService.findByPk(SysUserConfig.class, user.getUserId()));
	}
	

	@GetMapping("list/userrouters")
	public ReqResult listCurrUserRouters(@CurrentUser LoginUser user, Long deptId, String guid) {
		if ((user == null) || (deptId == null) || StringsUtil.isEmpty(guid)) {
			return ReqResult.failure(ResultCode.PARAM_ERROR);
		}
		// This endpoint fetches the tree form of the menus and converts it with buildRouters,
		// where list/usermenus returns the flat menu entities. The response therefore carries
		// router structures rather than raw menus.
		List<SysMenus> menusList = menusService.listTreeMenusByUserId(user.getUserId(), deptId, guid);
		return ReqResult.success(menusService.buildRouters(menusList));
	}
	

	@GetMapping("get/userinfo")
	public ReqResult getCurrUserInfo(@CurrentUser LoginUser user) {
		if (user == null) {
			return ReqResult.failure(ResultCode.PARAM_ERROR);
		}
		// The keys userBase, userConfig, userDepts and userRoles become the field names inside the
		// response data.
		Map<String, Object> dataMap = new HashMap<>();
		SysUserBase userBase = userBaseService.findByPk(SysUserBase.class, user.getUserId());
		dataMap.put("userBase", userBase);
		SysUserConfig userConfig = userConfigService.findByPk(SysUserConfig.class, user.getUserId());
		dataMap.put("userConfig", userConfig);
		// Departments and roles here use a fixed string argument instead of request parameters, so
		// this endpoint reads no guid or deptId from the caller.
		List<SysDepts> userDeptsList = deptsService.listDeptsByUserId(user.getUserId(), "4O45g62Olp0v52P23t");
		dataMap.put("userDepts", userDeptsList);
		List<SysRoles> userRolesList = rolesService.listRolesByUserId(user.getUserId(), "4O45g62Olp0v52P23t");
		dataMap.put("userRoles", userRolesList);
		return ReqResult.success(dataMap);
	}
	

	/**
	 * The Log annotation records each call of this method as an UPDATE operation.
	 */
	@Log(title = "修改用户密码", businessType = BusinessTypeEnum.UPDATE)
	@PostMapping("password/update")
	public ReqResult updateUserPass(@CurrentUser LoginUser user, @RequestParam("oldPassword") String oldPassword,
			@RequestParam("newPassword") String newPassword, @RequestParam("confirmPassword") String confirmPassword) {
		if (user == null) {
			return ReqResult.failure(ResultCode.PARAM_ERROR);
		}
		// The three password values go to the service unchanged, and this method does not compare
		// them. The success message is returned once updateUserPass completes without throwing.
		usersService.updateUserPass(new PasswordChangeDto(user.getUserId(), oldPassword, newPassword, confirmPassword));
		return ReqResult.success("修改成功");
	}

}
