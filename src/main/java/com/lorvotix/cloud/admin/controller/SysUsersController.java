/*
 * Serves admin/users endpoints for user accounts: paged and id-list queries, single lookup,
 * create, update, delete, password reset, spreadsheet import, and reading or replacing a user's
 * roles, posts and config. Each handler reshapes request parameters into the form the injected
 * services expect and returns a ReqResult. Role and post updates take comma-separated id strings
 * that are split before they reach SysRolesService or SysPostsService. Import streams the uploaded
 * file through EasyExcel into a UsersListener that is given the users service.
 */
package com.lorvotix.cloud.admin.controller;

import com.alibaba.excel.EasyExcelFactory;
import com.lorvotix.cloud.admin.dto.UserImportDto;
import com.lorvotix.cloud.admin.entity.SysUserConfig;
import com.lorvotix.cloud.admin.entity.SysUsers;
import com.lorvotix.cloud.admin.listener.UsersListener;
import com.lorvotix.cloud.admin.service.SysPostsService;
import com.lorvotix.cloud.admin.service.SysRolesService;
import com.lorvotix.cloud.admin.service.SysUserConfigService;
import com.lorvotix.cloud.admin.service.SysUsersService;
import com.lorvotix.cloud.admin.vo.UserVo;
import com.lorvotix.cloud.common.dto.PageDto;
import com.lorvotix.cloud.common.enums.ResultCode;
import com.lorvotix.cloud.common.model.ReqResult;
import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.common.utils.StringsUtil;
import com.lorvotix.cloud.logs.annotation.Log;
import com.lorvotix.cloud.logs.enums.BusinessTypeEnum;

import java.util.List;

import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * <p>
 *  用户 前端控制器
 * </p>
 */
@RestController
@RequestMapping("admin/users")
public class SysUsersController {

    /**
     * The four services are set once in the constructor and shared by all handlers.
     */
    private final SysUsersService usersService;

    private final SysRolesService rolesService;

    private final SysPostsService postsService;

    private final SysUserConfigService userConfigService;

    public SysUsersController(SysUsersService usersService, SysRolesService rolesService,
                              SysPostsService postsService, SysUserConfigService userConfigService) {
        this.usersService = usersService;
        this.rolesService = rolesService;
        this.postsService = postsService;
        this.userConfigService = userConfigService;
    }

    /**
     * 更新用户角色
     */
    @PostMapping("updateUserRoles")
    @Log(title = "更新用户角色信息", businessType = BusinessTypeEnum.UPDATE)
    public ReqResult updateUserRoles(@RequestParam Long userId, @RequestParam String guid, @RequestParam Long deptId,
                                     @RequestParam(name = "roleId", defaultValue = "") String roleId) {

        // An empty roleId, which is the default when the parameter is absent, becomes null rather
        // than an empty array; "3,7" becomes ["3","7"]. The pieces are neither trimmed nor parsed
        // here.
        String[] roleIds = roleId.length() > 0 ? roleId.split(",") : null;
        rolesService.updateUserRole(userId, guid, deptId, roleIds);

        return ReqResult.success("更新成功");
    }


    @GetMapping("listUserRoles")
    public ReqResult listUserRoles(@RequestParam Long userId, @RequestParam String guid) {

        return ReqResult.success(rolesService.listRolesByUserId(userId, guid));
    }

    /**
     * 更新用户岗位
     */
    @PostMapping("updateUserPosts")
    @Log(title = "更新用户岗位信息", businessType = BusinessTypeEnum.UPDATE)
    public ReqResult updateUserPosts(@RequestParam Long userId, @RequestParam String guid,
                                     @RequestParam(name = "postId", defaultValue = "") String postId) {

        // Follows the same rule as roles: an absent or empty postId is passed on as null, and
        // anything else is split on commas with no trimming.
        String[] postIds = postId.length() > 0 ? postId.split(",") : null;
        postsService.updateUserPost(userId, guid, postIds);

        return ReqResult.success("更新成功");
    }

    @GetMapping("listUserPosts")
    public ReqResult listUserPosts(@RequestParam Long userId, @RequestParam String guid) {

        return ReqResult.success(postsService.listUserPost(userId, guid));
    }

    /**
     * 更新用户配置
     */
    @PostMapping("updateUserConfig")
    public ReqResult updateCurrUserConfig(@RequestBody @Validated SysUserConfig userConfig) {

        // The body is validated before this runs, and the config is passed on as sent, without
        // stamping the current user.
        userConfigService.updateUserConfig(userConfig);

        return ReqResult.success("更新成功");
    }


    /**
     * 分页查询用户
     */
    @GetMapping(value = "listPage")
    public ReqResult listPageUsers(@ModelAttribute PageDto pageDto, @ModelAttribute SysUsers users) {
        // Dept and role ids arrive as strings on SysUsers. Empty ones become null filters, and any
        // others go through Long.valueOf, which throws NumberFormatException on non-numeric text.
        Long deptId = StringsUtil.isEmpty(users.getDeptId()) ? null : Long.valueOf(users.getDeptId());
        Long roleId = StringsUtil.isEmpty(users.getRoleId()) ? null : Long.valueOf(users.getRoleId());

        // Uses the same page rule as elsewhere: pageNo 2 with pageSize 20 gives offset 20.
        QueryResult<UserVo> usersResult = usersService.queryUsersResult(
                (pageDto.getPageNo() - 1) * pageDto.getPageSize(), pageDto.getPageSize(),
                deptId, roleId, users.getLoginAccount(), users.getUserName(), users.getGuid());

        return ReqResult.success(usersResult);
    }

    /**
     * 按用户ID列表查询用户
     */
    @GetMapping(value = "listQuery")
    public ReqResult listPageUsers(@RequestParam List<Long> userIds) {
        // This overload shares its name with the paged handler but is mapped to listQuery and
        // takes only the id list.
        List<UserVo> usersList = usersService.listUserByIds(userIds);

        return ReqResult.success(usersList);
    }


    @GetMapping("detail/{userId}")
    public ReqResult detailUser(@PathVariable Long userId) {
        SysUsers queryUser = usersService.findByPk(SysUsers.class, userId);

        // A null from findByPk becomes RECORD_NOT_FOUND.
        return queryUser == null ? ReqResult.failure(ResultCode.RECORD_NOT_FOUND) : ReqResult.success(queryUser);
    }

    /**
     * 导入用户
     */
    @PostMapping(value = "import")
    @Log(title = "导入用户信息", businessType = BusinessTypeEnum.IMPORT)
    public ReqResult importUsers(MultipartFile file) {
        try {
            // A fresh listener is built on each call, so nothing it gathers carries over between
            // uploads.
            UsersListener listener = new UsersListener(usersService);

            // sheet() with no argument reads the first sheet, maps its rows to UserImportDto and
            // hands them to the listener. doRead finishes before the success reply is built.
            EasyExcelFactory.read(file.getInputStream(), UserImportDto.class, listener).sheet().doRead();

            return ReqResult.success("导入成功");
        } catch (Exception e) {
            // Any failure, including one thrown from inside the listener, is returned as
            // SYSTEM_ERROR with the exception message instead of propagating.
            e.printStackTrace();
            return ReqResult.failure(ResultCode.SYSTEM_ERROR, e.getMessage());
        }
    }

    /**
     * 新增用户
     */
    @PostMapping(value = "insert")
    @Log(title = "新增用户信息", businessType = BusinessTypeEnum.INSERT)
    public ReqResult insertUser(@RequestBody @Validated SysUsers users) {
        // The validated body goes straight to the service, and no creating user is stamped here.
        usersService.insertUsers(users);

        return ReqResult.success("新增成功");
    }


    /**
     * 更新用户
     */
    @PostMapping(value = "update")
    @Log(title = "更新用户信息", businessType = BusinessTypeEnum.UPDATE)
    public ReqResult updateUser(@RequestBody @Validated SysUsers users) {
        usersService.updateUsers(users);

        return ReqResult.success("更新成功");
    }

    /**
     * 删除用户
     */
    @PostMapping(value = "delete/{userId}")
    @Log(title = "删除用户信息", businessType = BusinessTypeEnum.DELETE)
    public ReqResult deleteUser(@PathVariable Long userId) {
        usersService.deleteUsers(userId);

        return ReqResult.success("删除成功");
    }

    @PostMapping("password/reset/{userId}")
    @Log(title = "重置用户密码", businessType = BusinessTypeEnum.UPDATE)
    public ReqResult resetUserPass(@PathVariable Long userId) {

        // No password is sent or returned; the response carries only a message.
        usersService.resetUserPass(userId);

        return ReqResult.success("重置成功");
    }
}
