package com.lorvotix.cloud.admin.service;

import com.lorvotix.cloud.admin.entity.SysRoleMenu;
import com.lorvotix.cloud.admin.entity.SysRoleRes;
import com.lorvotix.cloud.admin.entity.SysRoles;
import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.service.base.BaseService;

import java.util.List;
import java.util.Map;

/**
 * Role service over SysRoles. tenantId is a String, and a Long deptId is taken by queryRolesResult
 * and by one listRolesByUserId overload. The argument type picks the overload, and a bare null
 * tenant does not compile because the call is ambiguous. queryRolesResult returns untyped maps and
 * also filters by appId. updateRoleMenu, updateRoleRes and updateUserRole take ids as String
 * arrays, and updateUserRole also takes a deptId. The ByCode methods find a role by code and
 * tenant.
 */
public interface SysRolesService extends BaseService<SysRoles> {

    /**
     * 分页查询角色
     *
     * @param pageNum  页码
     * @param pageSize 每页条数
     * @param roleType 角色类型
     * @param roleName 角色名称
     * @param roleCode 角色代码
     * @return
     */
    QueryResult<Map<String, Object>> queryRolesResult(int pageNum, int pageSize, String roleType, String roleName, String roleCode, Long deptId,
                                                      String appId);

    /**
     * 查询角色
     *
     * @param deptId   部门id
     * @param tenantId 租户id
     * @return
     */
    List<SysRoles> listDeptRoles(Long deptId, String tenantId);

    /**
     * 查询用户角色
     *
     * @param userId   用户id
     * @param tenantId 租户id
     * @return
     */
    List<SysRoles> listRolesByUserId(Long userId, String tenantId);

    /**
     * 查询角色
     *
     * @param userId   用户id
     * @param deptId   部门id
     * @return
     */
    List<SysRoles> listRolesByUserId(Long userId, Long deptId);

    /**
     * 查询角色列表
     *
     * @param resId 资源id
     * @return
     */
    List<SysRoles> listRolesByResId(Long resId);

    /**
     * 查询角色菜单权限列表
     *
     * @param roleId 角色id
     * @return
     */
    List<SysRoleMenu> listRoleMenuByRoleId(Long roleId);

    /**
     * 查询角色接口权限列表
     *
     * @param roleId 角色id
     * @return
     */
    List<SysRoleRes> listRoleResByRoleId(Long roleId);

    /**
     * 查询角色
     *
     * @param roleCode 角色代码
     * @return
     */
    SysRoles getRolesByCode(String roleCode, String tenantId);

    /**
     * 更新角色菜单
     *
     * @param roleId  角色id
     * @param menuIds 菜单id集合
     */
    void updateRoleMenu(Long roleId, String[] menuIds);

    /**
     * 更新角色资源
     *
     * @param roleId 角色id
     * @param resIds 接口id集合
     */
    void updateRoleRes(Long roleId, String[] resIds);

    /**
     * 更新用户角色
     *
     * @param userId   用户id
     * @param tenantId 租户id
     * @param roleIds  角色id集合
     */
    void updateUserRole(Long userId, String tenantId, Long deptId, String[] roleIds);

    /**
     * 绑定用户角色
     *
     * @param userId   用户id
     * @param roleCode 角色代码
     * @param tenantId 租户id
     */
    void insertUserRoleByCode(Long userId, String roleCode, String tenantId);

    /**
     * 删除用户角色
     *
     * @param userId   用户id
     * @param roleCode 角色代码
     * @param tenantId 租户id
     */
    void deleteUserRoleByCode(Long userId, String roleCode, String tenantId);

    /**
     * 添加角色
     *
     * @param roles 角色实体
     * @return
     */
    SysRoles insertRoles(SysRoles roles);

    /**
     * 编辑角色
     *
     * @param roles 角色实体
     * @return
     */
    SysRoles updateRoles(SysRoles roles);

    /**
     * 删除角色
     *
     * @param roleId 角色id
     */
    void deleteRoles(Long roleId);
}
