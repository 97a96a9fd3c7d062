/*
 * Manages roles under admin/roles: listing by department or by page, create, read, update and
 * delete on single roles, and reading or replacing the menu and resource mappings of a role. Every
 * endpoint delegates to SysRolesService and wraps its result in ReqResult. The two mapping updates
 * accept a comma-separated ID string, split it into an array and hand the whole set to the service
 * in one call, with an empty string becoming null. Inserts and updates stamp the logged-in user's
 * ID before the service call.
 */
package com.lorvotix.cloud.admin.controller;

import com.lorvotix.cloud.admin.entity.SysRoleMenu;
import com.lorvotix.cloud.admin.entity.SysRoleRes;
import com.lorvotix.cloud.admin.entity.SysRoles;
import com.lorvotix.cloud.admin.service.SysRolesService;
import com.lorvotix.cloud.common.dto.PageDto;
import com.lorvotix.cloud.common.enums.ResultCode;
import com.lorvotix.cloud.common.model.LoginUser;
import com.lorvotix.cloud.common.model.ReqResult;
import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.extension.security.support.annotation.CurrentUser;
import com.lorvotix.cloud.logs.annotation.Log;
import com.lorvotix.cloud.logs.enums.BusinessTypeEnum;

import java.util.List;
import java.util.Map;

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
 * 角色信息管理接口。
 */
@RestController
@RequestMapping("admin/roles")
public class SysRolesController {

    private final SysRolesService rolesService;

    /**
     * Constructor injection sets the single service used by every endpoint below.
     */
    public SysRolesController(SysRolesService rolesService) {
        this.rolesService = rolesService;
    }

    /**
     * 角色信息列表。
     *
     * @param deptId 所属机构ID。
     * @param guid   所属机构标识。
     * @return 所属机构角色列表。
     */
    @GetMapping("listByDept")
    public ReqResult listDepRoles(@RequestParam Long deptId, @RequestParam String guid) {
        // Both deptId and guid are required query parameters, and Spring rejects the request if
        // either is missing.
        List<SysRoles> rolesList = rolesService.listDeptRoles(deptId, guid);
        return ReqResult.success(rolesList);
    }

    /**
     * 角色信息分页列表。
     *
     * @param pageDto 分页类。
     * @param roles   角色信息，以查询条件形式传入。
     * @return 符合条件的角色信息。
     */
    @GetMapping("listPage")
    public ReqResult listRoles(@ModelAttribute PageDto pageDto, @ModelAttribute SysRoles roles) {
        // Unlike the other listings, this result holds maps rather than SysRoles entities. The
        // offset is (pageNo - 1) * pageSize, so page 3 of size 10 begins at row 20. roleType,
        // roleName, roleCode, deptId and guid from the bound SysRoles act as filters and stay null
        // when absent from the query.
        QueryResult<Map<String, Object>> rolesResult = rolesService.queryRolesResult((pageDto.getPageNo() - 1) * pageDto.getPageSize(), pageDto.getPageSize(),
                roles.getRoleType(), roles.getRoleName(), roles.getRoleCode(), roles.getDeptId(), roles.getGuid());
        return ReqResult.success(rolesResult);
    }


    /**
     * 查询角色菜单信息。
     *
     * @param roleId 角色ID。
     * @return 角色菜单信息。
     */
    @GetMapping("listRoleMenus")
    public ReqResult listRoleMenus(@RequestParam Long roleId) {
        List<SysRoleMenu> roleMenuList = rolesService.listRoleMenuByRoleId(roleId);
        return ReqResult.success(roleMenuList);
    }

    /**
     * 更新角色菜单信息。
     *
     * @param menuId 菜单ID。
     * @return 是否更新成功。
     */
    @PostMapping("updateRoleMenus")
    @Log(title = "更新角色菜单映射信息", businessType = BusinessTypeEnum.UPDATE)
    public ReqResult updateRoleMenus(@RequestParam Long roleId, @RequestParam(name = "menuId", defaultValue = "") String menuId) {
        // An absent or empty menuId defaults to "" and becomes a null array, while "3,7" splits
        // into {"3","7"}. String.split drops trailing empty strings, so "3,7," also gives two IDs,
        // but "3,,7" keeps an empty middle entry and spaces are not trimmed. The IDs are passed on
        // as strings.
        String[] menuIds = menuId.length() > 0 ? menuId.split(",") : null;
        rolesService.updateRoleMenu(roleId, menuIds);
        return ReqResult.success("更新成功");
    }

    /**
     * 查询角色资源信息。
     *
     * @param roleId 角色ID。
     * @return 角色资源信息。
     */
    @GetMapping("listRoleRes")
    public ReqResult listRoleRes(@RequestParam Long roleId) {
        List<SysRoleRes> roleResList = rolesService.listRoleResByRoleId(roleId);
        return ReqResult.success(roleResList);
    }

    /**
     * 更新角色资源信息。
     *
     * @param resId 资源ID。
     * @return 是否更新成功。
     */
    @PostMapping("updateRoleRes")
    @Log(title = "更新角色资源映射信息", businessType = BusinessTypeEnum.UPDATE)
    public ReqResult updateRoleRes(@RequestParam Long roleId, @RequestParam(name = "resId", defaultValue = "") String resId) {
        // Uses the same parsing as the menu mapping: "" becomes null and "12,15" becomes
        // {"12","15"}, with trailing commas dropped and empty middle entries kept.
        String[] resIds = resId.length() > 0 ? resId.split(",") : null;
        rolesService.updateRoleRes(roleId, resIds);
        return ReqResult.success("更新成功");
    }

    /**
     * 新增角色信息。
     *
     * @param roles     角色实体类。
     * @param loginUser 登录用户信息。
     * @return 是否新增成功。
     */
    @PostMapping("insert")
    @Log(title = "新增角色信息", businessType = BusinessTypeEnum.INSERT)
    public ReqResult insertRole(@RequestBody @Validated SysRoles roles,
                                @CurrentUser LoginUser loginUser) {
        // The creator is taken from the authenticated user and overrides any value in the body; it
        // is set before insertRoles so it is stored with the role.
        roles.setCreateUser(loginUser.getUserId());
        rolesService.insertRoles(roles);
        return ReqResult.success("新增成功");
    }

    /**
     * 根据ID查询角色信息。
     *
     * @param roleId 角色ID。
     * @return 相关角色信息。
     */
    @GetMapping("detail/{roleId}")
    public ReqResult detailRole(@PathVariable Long roleId) {
        SysRoles queryRole = rolesService.findByPk(SysRoles.class, roleId);
        // A null lookup becomes RECORD_NOT_FOUND instead of an empty success.
        return queryRole == null ? ReqResult.failure(ResultCode.RECORD_NOT_FOUND) : ReqResult.success(queryRole);
    }

    /**
     * 根据ID更新角色信息。
     *
     * @param roles     角色实体类。
     * @param loginUser 登录用户信息。
     * @return 是否更新成功。
     */
    @PostMapping("update")
    @Log(title = "修改角色信息", businessType = BusinessTypeEnum.UPDATE)
    public ReqResult updateRole(@RequestBody @Validated SysRoles roles,
                                @CurrentUser LoginUser loginUser) {
        // modifyUser is replaced with the caller's ID before updateRoles; the role to change is
        // identified by the body, since no path ID is read.
        roles.setModifyUser(loginUser.getUserId());
        rolesService.updateRoles(roles);
        return ReqResult.success("修改成功");
    }

    /**
     * 根据ID删除角色信息。
     *
     * @param roleId 角色ID。
     * @return 是否删除成功。
     */
    @PostMapping("delete/{roleId}")
    @Log(title = "删除角色信息", businessType = BusinessTypeEnum.DELETE)
    public ReqResult deleteRole(@PathVariable Long roleId) {
        // Success is reported whenever deleteRoles returns without throwing; whether the role
        // existed is not checked here.
        rolesService.deleteRoles(roleId);
        return ReqResult.success("删除成功");
    }

}
