package com.lorvotix.cloud.admin.repository;

import com.lorvotix.cloud.admin.entity.SysMenus;
import com.lorvotix.cloud.repository.base.BaseDao;

import java.util.List;

/**
 * 系统菜单表 InterfaceName: SysMenusDao
 */
public interface SysMenusDao extends BaseDao<SysMenus> {

    /**
     * 根据GUID返回系统菜单
     * @param guid
     * @return
     */
    List<SysMenus> listMenusByGuid(String guid);

    /**
     * 根据父ID列出菜单信息
     * @param upperId
     * @param guid
     * @return
     */
    List<SysMenus> listMenusByUpperId(Long upperId, String guid);

    /**
     * 列出各种条件下的菜单树
     * @param userId
     * @param deptId
     * @param guid
     * @return
     */
    List<SysMenus> listMenusByUserId(Long userId, Long deptId, String guid);

    /**
     * 根据GUID删除菜单
     * @param guid
     * @return
     */
    int deleteByGuid(String guid);
}
