package com.lorvotix.cloud.admin.repository;

import com.lorvotix.cloud.admin.entity.SysRoleRes;
import com.lorvotix.cloud.repository.base.BaseDao;

import java.util.List;

/**
 * 角色资源关联表 InterfaceName: SysRoleResDao
 */
public interface SysRoleResDao extends BaseDao<SysRoleRes> {

    /**
     * 根据角色ID列出角色资源信息
     * @param roleId
     * @return
     */
    List<SysRoleRes> listRoleResByRoleId(Long roleId);

    /**
     * 根据GUID删除角色资源关联
     * @param guid
     * @return
     */
    int deleteRoleResByGuid(String guid);

    /**
     * 根据系统资源ID删除角色资源关联信息
     * @param resId
     * @return
     */
    int deleteRoleResByResId(Long resId);

    /**
     * 根据角色ID删除角色资源关联信息
     * @param roleId
     * @return
     */
    int deleteRoleResByRoleId(Long roleId);
}
