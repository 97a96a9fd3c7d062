package com.lorvotix.cloud.admin.service;

import com.lorvotix.cloud.admin.entity.SysDepts;
import com.lorvotix.cloud.service.base.BaseService;

import java.util.List;

/**
 * Department service over SysDepts, on top of the BaseService operations. Tenant-scoped queries
 * take tenantId as a String. The child and upper lookups take only a deptId and no tenant.
 * getDeptByDeptCode, insertUserDeptByCode and deleteUserDeptByCode find a department by its code
 * and tenant, so callers pass both. The ID variants return Long lists instead of entities.
 */
public interface SysDeptsService extends BaseService<SysDepts> {

    /**
     * 查询所有部门
     *
     * @param tenantId 租户id
     * @return
     */
    List<SysDepts> listAllDepts(String tenantId);

    /**
     * 查询所有部门ID
     *
     * @param tenantId 租户id
     * @return
     */
    List<Long> listAllDeptId(String tenantId);

    /**
     * 查询树形部门数据
     *
     * @param tenantId 租户id
     * @return
     */
    List<SysDepts> listTreeDepts(String tenantId);

    /**
     * 查询用户部门信息
     *
     * @param userId   用户id
     * @param tenantId 租户id
     * @return
     */
    List<SysDepts> listDeptsByUserId(Long userId, String tenantId);

    /**
     * 查询子部门（一层）
     *
     * @param deptId 父部门id
     * @return
     */
    List<SysDepts> listChildDepts(Long deptId);

    /**
     * 查询所有下级部门
     *
     * @param deptId 父部门id
     * @return
     */
    List<SysDepts> listAllChildDepts(Long deptId);

    /**
     * 查询所有下级部门ID
     *
     * @param deptId 父部门id
     * @return
     */
    List<Long> listAllChildDeptId(Long deptId);

    /**
     * 查询所有上级部门
     *
     * @param deptId 部门id
     * @return
     */
    List<SysDepts> listAllUpperDepts(Long deptId);

    /**
     * 查询所有上级部门ID
     *
     * @param deptId 部门id
     * @return
     */
    List<Long> listAllUpperDeptId(Long deptId);

    /**
     * 查询部门信息
     *
     * @param deptCode 部门代码
     * @return
     */
    SysDepts getDeptByDeptCode(String deptCode, String tenantId);

    /**
     * 添加部门
     *
     * @param depts 部门实体
     * @return
     */
    SysDepts insertDept(SysDepts depts);

    /**
     * 编辑部门
     *
     * @param depts 部门实体
     * @return
     */
    SysDepts updateDept(SysDepts depts);

    /**
     * 删除部门
     *
     * @param deptId 部门id
     */
    void deleteDept(Long deptId);

    /**
     * 绑定用户部门信息
     *
     * @param userId   用户id
     * @param deptCode 部门代码
     * @param tenantId 租户id
     */
    void insertUserDeptByCode(Long userId, String deptCode, String tenantId);

    /**
     * 删除用户部门信息
     *
     * @param userId   用户id
     * @param deptCode 部门代码
     * @param tenantId 租户id
     */
    void deleteUserDeptByCode(Long userId, String deptCode, String tenantId);
}
