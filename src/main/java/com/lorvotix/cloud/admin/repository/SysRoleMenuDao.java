package com.lorvotix.cloud.admin.repository;

import com.lorvotix.cloud.admin.entity.SysRoleMenu;
import com.lorvotix.cloud.repository.base.BaseDao;

import java.util.List;

/**
 * 角色菜单关联表 InterfaceName: SysRoleMenuDao
 */
public interface SysRoleMenuDao extends BaseDao<SysRoleMenu> {

    /**
     * 根据角色ID返回菜单信息
     * @param roleId
     * @return
     */
    List<SysRoleMenu> listRoleMenuByRoleId(Long roleId);

    /**
     * 根据GUID删除所有角色菜单
     * @param guid
     * @return
     */
    int deleteRoleMenuByGuid(String guid);

    /**
     * 根据角色ID删除角色菜单关联信息
     * @param roleId
     * @return
     */
    int deleteRoleMenuByRoleId(Long roleId);

    /**
     * 根据菜单ID删除角色菜单关联信息
     * @param menuId
     * @return
     */
    int deleteRoleMenuByMenuId(Long menuId);
}
