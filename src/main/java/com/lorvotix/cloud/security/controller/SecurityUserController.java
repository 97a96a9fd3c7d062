/*
 * Serves reads and updates about the signed-in user only. Every handler takes the caller from the
 * @CurrentUser LoginUser and uses its userId, calls one or more admin services, and wraps the
 * answer in ReqResult. The read routes return departments, roles, menu routers, login accounts and
 * profile rows, and getUserInfo gathers several of these into one map. getUserSecurityMap is
 * shared by getUserSecurity and getUserInfo; it masks the bound mobile and email accounts and
 * flags password expiry. The write routes replace the body's userId with the caller's before
 * calling the service.
 */
package com.lorvotix.cloud.security.controller;

import com.lorvotix.cloud.admin.entity.SysDepts;
import com.lorvotix.cloud.admin.entity.SysMenus;
import com.lorvotix.cloud.admin.entity.SysParams;
import com.lorvotix.cloud.admin.entity.SysPosts;
import com.lorvotix.cloud.admin.entity.SysRoles;
import com.lorvotix.cloud.admin.entity.SysUserBase;
import com.lorvotix.cloud.admin.entity.SysUserConfig;
import com.lorvotix.cloud.admin.entity.SysUserLogin;
import com.lorvotix.cloud.admin.entity.SysUserPass;
import com.lorvotix.cloud.admin.entity.SysUsers;
import com.lorvotix.cloud.admin.service.SysDeptsService;
import com.lorvotix.cloud.admin.service.SysMenusService;
import com.lorvotix.cloud.admin.service.SysParamsService;
import com.lorvotix.cloud.admin.service.SysPostsService;
import com.lorvotix.cloud.admin.service.SysRolesService;
import com.lorvotix.cloud.admin.service.SysUserBaseService;
import com.lorvotix.cloud.admin.service.SysUserConfigService;
import com.lorvotix.cloud.admin.service.SysUserLoginService;
import com.lorvotix.cloud.admin.service.SysUserPassService;
import com.lorvotix.cloud.admin.service.SysUsersService;
import com.lorvotix.cloud.common.enums.ResultCode;
import com.lorvotix.cloud.common.enums.UserLoginType;
import com.lorvotix.cloud.common.model.LoginUser;
import com.lorvotix.cloud.common.model.ReqResult;
import com.lorvotix.cloud.common.utils.StringsUtil;
import com.lorvotix.cloud.extension.security.support.annotation.CurrentUser;
import com.lorvotix.cloud.logs.annotation.Log;
import com.lorvotix.cloud.logs.enums.BusinessTypeEnum;
import com.lorvotix.cloud.security.dto.EmailBindDto;
import com.lorvotix.cloud.security.dto.MobileBindDto;
import com.lorvotix.cloud.security.dto.PasswordChangeDto;

import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 当前用户信息查询控制
 * 注意：只能查询当前登陆用户相关的信息
 */
@RestController
@RequestMapping("security/user")
public class SecurityUserController {

    /**
     * Services set once by the constructor; the controller keeps no per-request state, so its
     * handlers share nothing but these references.
     */
    private final SysDeptsService deptsService;
    private final SysMenusService menusService;
    private final SysRolesService rolesService;
    private final SysPostsService postsService;
    private final SysUsersService usersService;
    private final SysParamsService paramsService;
    private final SysUserBaseService userBaseService;
    private final SysUserPassService userPassService;
    private final SysUserLoginService userLoginService;
    private final SysUserConfigService userConfigService;

    /**
     * Constructor injection: Spring supplies every service, and the final fields cannot be
     * reassigned afterwards.
     */
    public SecurityUserController(SysDeptsService deptsService, SysMenusService menusService, SysRolesService rolesService, SysPostsService postsService, SysUsersService usersService, SysParamsService paramsService, SysUserBaseService userBaseService, SysUserPassService userPassService, SysUserLoginService userLoginService, SysUserConfigService userConfigService) {
        this.deptsService = deptsService;
        this.menusService = menusService;
        this.rolesService = rolesService;
        this.postsService = postsService;
        this.usersService = usersService;
        this.paramsService = paramsService;
        this.userBaseService = userBaseService;
        this.userPassService = userPassService;
        this.userLoginService = userLoginService;
        this.userConfigService = userConfigService;
    }

    /**
     * 查询当前用户的部门列表
     *
     * @param user 当前登陆用户
     * @param guid 机构代码
     * @return com.lorvotix.cloud.common.model.ReqResult
     */
    @GetMapping("listUserDepts")
    public ReqResult listCurrUserDepts(@CurrentUser LoginUser user, String guid) {
        // A missing or empty guid answers PARAM_ERROR before any service call.
        if (StringsUtil.isEmpty(guid)) {
            return ReqResult.failure(ResultCode.PARAM_ERROR);
        }
        // The department list is limited by both the caller's userId and the given guid.
        List<SysDepts> deptsList = deptsService.listDeptsByUserId(user.getUserId(), guid);

        return ReqResult.success(deptsList);
    }

    /**
     * 查询当前用户可用角色信息
     *
     * @param user   当前登陆用户
     * @param deptId 部门ID
     * @return com.lorvotix.cloud.common.model.ReqResult
     */
    @GetMapping("listUserRoles")
    public ReqResult listCurrUserRoles(@CurrentUser LoginUser user, Long deptId) {
        // deptId binds as null when the query parameter is absent, and that case is refused here.
        if (deptId == null) {
            return ReqResult.failure(ResultCode.PARAM_ERROR);
        }

        List<SysRoles> rolesList = rolesService.listRolesByUserId(user.getUserId(), deptId);
        return ReqResult.success(rolesList);
    }

    /**
     * 查询当前登陆用户的路由信息（可用的菜单信息）
     *
     * @param user   当前登陆用户
     * @param deptId 当前登陆用户选择的部门ID
     * @param guid   当前登陆用户选择的机构代码
     * @return com.lorvotix.cloud.common.model.ReqResult
     */
    @GetMapping("listUserRouters")
    public ReqResult listCurrUserRouters(@CurrentUser LoginUser user, Long deptId, String guid) {
        // Both deptId and guid are required; if either is missing the route answers PARAM_ERROR.
        if (deptId == null || StringsUtil.isEmpty(guid)) {
            return ReqResult.failure(ResultCode.PARAM_ERROR);
        }
        List<SysMenus> menusList = menusService.listTreeMenusByUserId(user.getUserId(), deptId, guid);

        // buildRouters turns the user's menus for this department and guid into the router form,
        // so the response carries routers rather than raw SysMenus rows.
        return ReqResult.success(menusService.buildRouters(menusList));
    }

    /**
     * 查询当前登陆用户所有的系统登陆账户
     *
     * @param user 当前登陆用户
     * @return com.lorvotix.cloud.common.model.ReqResult
     */
    @GetMapping("listUserAccounts")
    public ReqResult listUserLoginAccounts(@CurrentUser LoginUser user) {
        // Returns every login row of the caller as the service gives them; the masking done in
        // getUserSecurityMap is not applied on this route.
        List<SysUserLogin> loginAccountsList = userLoginService.listUserLoginByUserId(user.getUserId());
        return ReqResult.success(loginAccountsList);
    }

    /**
     * 获取当前登陆用户信息
     *
     * @param user 当前登陆用户
     * @return com.lorvotix.cloud.common.model.ReqResult
     */
    @GetMapping("getUser")
    public ReqResult getCurrUsers(@CurrentUser LoginUser user) {
        // The users, base and config rows are looked up with the caller's userId as primary key,
        // so each of these get routes is a single findByPk call.
        return ReqResult.success(usersService.findByPk(SysUsers.class, user.getUserId()));
    }

    /**
     * 获取当前登陆用户基本信息
     *
     * @param user 当前登陆用户
     * @return com.lorvotix.cloud.common.model.ReqResult
     */
    @GetMapping("getUserBase")
    public ReqResult getCurrUserBase(@CurrentUser LoginUser user) {
        return ReqResult.success(userBaseService.findByPk(SysUserBase.class, user.getUserId()));
    }

    /**
     * 获取当前登陆用户配置信息
     *
     * @param user 当前登陆用户
     * @return com.lorvotix.cloud.common.model.ReqResult
     */
    @GetMapping("getUserConfig")
    public ReqResult getCurrUserConfig(@CurrentUser LoginUser user) {
        return ReqResult.success(userConfigService.findByPk(SysUserConfig.class, user.getUserId()));
    }

    /**
     * 获取当前用户安全信息
     *
     * @param user 当前登陆用户
     * @return com.lorvotix.cloud.common.model.ReqResult
     */
    @GetMapping("getUserSecurity")
    public ReqResult getCurrUserSecurity(@CurrentUser LoginUser user) {
        Map<String, Object> securityMap = getUserSecurityMap(user);
        return ReqResult.success(securityMap);
    }

    /**
     * 获取当前登陆用户全量信息
     */
    @GetMapping("getUserInfo")
    public ReqResult getCurrUserInfo(@CurrentUser LoginUser user, String guid) {
        // Unlike listUserDepts, this route does not check guid, and passes it to each lookup as
        // received.
        Map<String, Object> dataMap = new HashMap<>(5);
        // 设置用户部门
        List<SysDepts> userDeptsList = deptsService.listDeptsByUserId(user.getUserId(), guid);
        dataMap.put("userDepts", userDeptsList);

        // 设置用户角色
        List<SysRoles> userRolesList = rolesService.listRolesByUserId(user.getUserId(), guid);
        dataMap.put("userRoles", userRolesList);

        // 设置用户职位
        List<SysPosts> userPostsList = postsService.listPostsByUserId(user.getUserId(), guid);
        dataMap.put("userPosts", userPostsList);

        // 设置用户基本信息
        SysUserBase userBase = userBaseService.findByPk(SysUserBase.class, user.getUserId());
        dataMap.put("userBase", userBase);

        // 设置用户配置信息
        SysUserConfig userConfig = userConfigService.getConfigByUserId(user.getUserId(), guid);
        // The config comes from getConfigByUserId with guid, not from the primary-key lookup that
        // getUserConfig uses.
        dataMap.put("userConfig", userConfig);

        // 用户安全信息(绑定手机号码、绑定电子邮箱、密码过期信息)
        Map<String, Object> securityMap = getUserSecurityMap(user);
        // userSecurity holds the same map that getUserSecurity returns.
        dataMap.put("userSecurity", securityMap);

        return ReqResult.success(dataMap);
    }

    /**
     * Builds the security map from one login-account query, the most recent password row and two
     * parameters. bindMobile and bindEmail are always put, as "" when nothing is bound.
     * passwordExpires is put only when the password row and both parameters exist.
     */
    private Map<String, Object> getUserSecurityMap(LoginUser user) {
        // 用户安全信息(绑定手机号码、绑定电子邮箱、密码过期信息)
        Map<String, Object> securityMap = new HashMap<>(4);

        // The list is fetched once and searched twice, once per login type; findFirst keeps the
        // first matching row in the order the service returns them.
        List<SysUserLogin> userLoginList = userLoginService.listUserLoginByUserId(user.getUserId());
        // 1. 获取手机信息，只展示前3位和后4位，中间用星号代替
        SysUserLogin mobileUserLogin = userLoginList.stream()
                .filter(userLogin -> UserLoginType.MOBILE.getValue().equals(userLogin.getLoginType()))
                .findFirst()
                .orElse(null);
        // A missing mobile login and an empty account both give "". Otherwise the first three
        // characters are kept, four asterisks follow, and everything from index 7 is appended:
        // "12345678901" becomes "123****8901".
        String mobileLoginAccount = mobileUserLogin == null ? "" : mobileUserLogin.getLoginAccount();
        securityMap.put("bindMobile", StringsUtil.isEmpty(mobileLoginAccount) ? ""
                : mobileLoginAccount.substring(0, 3) + "****" + mobileLoginAccount.substring(7));

        // 2. 获取邮箱信息，@符号前面3位，后面全部展示，中间用星号代替
        SysUserLogin emailUserLogin = userLoginList.stream()
                .filter(userLogin -> UserLoginType.EMAIL.getValue().equals(userLogin.getLoginType()))
                .findFirst()
                .orElse(null);
        String emailLoginAccount = emailUserLogin == null ? "" : emailUserLogin.getLoginAccount();
        securityMap.put("bindEmail", StringsUtil.isEmpty(emailLoginAccount) ? ""
                : emailLoginAccount.substring(0, 3) + "****" + emailLoginAccount.substring(emailLoginAccount.indexOf('@')));

        // 3. 获取用户密码是否过期，拿到要求的过期距离时间和密码修改时间，判断是否过期
        SysUserPass userPass = userPassService.getRecentlyUserPassByUserId(user.getUserId());
        // Both expiry parameters are read by key alone; DictParamsTest shows that this form finds
        // only system-type rows.
        SysParams warndaysParams = paramsService.getParamByKey("system.password.expires.warndays");
        SysParams maxdayParams = paramsService.getParamByKey("system.password.expires.maxdays");
        // If any of the three lookups is null, passwordExpires is left out of the map rather than
        // set to false.
        if (userPass != null && warndaysParams != null && maxdayParams != null) {
            // A value that is not numeric makes parseLong throw NumberFormatException, which
            // propagates out of the request.
            long warndays = Long.parseLong(warndaysParams.getParamValue());
            long maxdays = Long.parseLong(maxdayParams.getParamValue());
            // The flag turns true once the warning window opens. With maxdays 90 and warndays 7, a
            // password changed at time T is flagged from T plus 83 days onward, and it stays
            // flagged after T plus 90.
            securityMap.put("passwordExpires", userPass.getChangeTime().plusDays(maxdays - warndays).isBefore(LocalDateTime.now()));
        }

        return securityMap;
    }

    /**
     * 更新用户基本信息
     *
     * @param userBase 待更新用户信息
     * @return com.lorvotix.cloud.common.model.ReqResult
     */
    @PostMapping("updateUserBase")
    @Log(title = "更新用户基本信息", businessType = BusinessTypeEnum.UPDATE)
    public ReqResult updateUserBase(@RequestBody SysUserBase userBase, @CurrentUser LoginUser user) {
        // Whatever userId the body carried is replaced, so the update always targets the caller's
        // own row.
        userBase.setUserId(user.getUserId());
        userBaseService.updateUserBase(userBase);
        return ReqResult.success("更新成功");
    }

    /**
     * 更新用户配置信息
     *
     * @param userConfig 待更新用户配置信息
     * @return com.lorvotix.cloud.common.model.ReqResult
     */
    @PostMapping("updateUserConfig")
    @Log(title = "更新用户配置信息", businessType = BusinessTypeEnum.UPDATE)
    public ReqResult updateUserConfig(@RequestBody SysUserConfig userConfig, @CurrentUser LoginUser user) {
        // userId is replaced here in the same way as in updateUserBase.
        userConfig.setUserId(user.getUserId());
        userConfigService.updateUserConfig(userConfig);
        return ReqResult.success("更新成功");
    }

    /**
     * 更新用户密码
     */
    @PostMapping("changeUserPass")
    @Log(title = "修改用户账户密码", businessType = BusinessTypeEnum.UPDATE)
    public ReqResult changeUserPass(@Validated @RequestBody PasswordChangeDto passwordChangeDto, @CurrentUser LoginUser user) {
        // @Validated has already checked the @NotEmpty fields of the DTO, so a violation ends the
        // request before this line; userId is filled only after that check.
        passwordChangeDto.setUserId(user.getUserId());
        usersService.updateUserPass(passwordChangeDto);
        return ReqResult.success("修改成功");
    }

    /**
     * 绑定手机号码
     */
    @PostMapping("bindUserMobile")
    @Log(title = "绑定手机号码", businessType = BusinessTypeEnum.UPDATE)
    public ReqResult bindUserMobile(@Validated @RequestBody MobileBindDto mobileBindDto, @CurrentUser LoginUser user) {
        // userId is filled from the caller after validation, which is why the DTO puts no
        // constraint on it.
        mobileBindDto.setUserId(user.getUserId());
        userLoginService.bindUserMobile(mobileBindDto);
        return ReqResult.success("绑定成功");
    }

    /**
     * 绑定电子邮箱
     */
    @PostMapping("bindUserEmail")
    @Log(title = "绑定电子邮箱", businessType = BusinessTypeEnum.UPDATE)
    public ReqResult bindUserEmail(@Validated @RequestBody EmailBindDto emailBindDto, @CurrentUser LoginUser user) {
        emailBindDto.setUserId(user.getUserId());
        userLoginService.bindUserEmail(emailBindDto);
        return ReqResult.success("绑定成功");
    }
}
