package com.lorvotix.cloud.admin.service;

import com.lorvotix.cloud.admin.entity.SysMenus;
import com.lorvotix.cloud.admin.vo.RouterVo;
import com.lorvotix.cloud.service.base.BaseService;

import java.util.List;

/**
 * Menu service over SysMenus. The user lookups also take the Long deptId of the chosen
 * department. The user lookups and listTreeMenus are scoped by appId.
 * buildRouters turns an already loaded SysMenus list into RouterVo entries.
 */
public interface SysMenusService extends BaseService<SysMenus> {

    /**
     * 获取用户菜单信息列表
     * @param userId   用户id
     * @param deptId   部门id
     * @param appId    系统标识
     * @return
     */
    List<SysMenus> listMenusByUserId(Long userId, Long deptId, String appId);

    /**
     * 获取树形菜单类表
     * @param userId   用户id
     * @param deptId   部门id
     * @param appId    系统标识
     * @return
     */
    List<SysMenus> listTreeMenusByUserId(Long userId, Long deptId, String appId);

    /**
     * 获取树形菜单列表
     * @param appId  系统标识
     * @return
     */
    List<SysMenus> listTreeMenus(String appId);

    /**
     * 获取下级菜单
     * @param upperId 上级菜单id
     * @param appId   系统标识
     * @return
     */
    List<SysMenus> listChildMenusByUpperId(Long upperId, String appId);

    /**
     * 添加菜单
     * @param menus 菜单实体
     * @return
     */
    SysMenus insertMenus(SysMenus menus);

    /**
     * 编辑菜单
     * @param menus 菜单实体
     * @return
     */
    SysMenus updateMenus(SysMenus menus);

    /**
     * 删除菜单
     * @param menuId 菜单id
     */
    void deleteMenus(Long menuId);

    /**
     * 构建菜单路由
     *
     * @param menus
     * @return
     */
    List<RouterVo> buildRouters(List<SysMenus> menus);
}
