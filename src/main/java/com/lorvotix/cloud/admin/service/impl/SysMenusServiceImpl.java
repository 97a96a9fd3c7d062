/*
 * Serves a platform's menus, selected by guid, as flat lists, as trees nested by upperId with -1
 * as the root, and as router objects. Trees built by sortList carry children that buildRouters
 * walks, deriving each route's name, path and component from the menu's path, upperId, menuType
 * and frameState. Updates refuse to place a menu under itself or a descendant, and only a
 * childless menu can be deleted, together with its role links.
 */
package com.lorvotix.cloud.admin.service.impl;

import com.lorvotix.cloud.admin.entity.SysMenus;
import com.lorvotix.cloud.admin.repository.SysMenusDao;
import com.lorvotix.cloud.admin.repository.SysRoleMenuDao;
import com.lorvotix.cloud.admin.service.SysMenusService;
import com.lorvotix.cloud.admin.vo.MetaVo;
import com.lorvotix.cloud.admin.vo.RouterVo;
import com.lorvotix.cloud.common.enums.ResultCode;
import com.lorvotix.cloud.common.exception.ServiceException;
import com.lorvotix.cloud.common.utils.IdWorker;
import com.lorvotix.cloud.common.utils.StringsUtil;
import com.lorvotix.cloud.service.base.impl.BaseServiceImpl;

import jakarta.annotation.Resource;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("SysMenusService")
public class SysMenusServiceImpl extends BaseServiceImpl<SysMenus> implements SysMenusService{

	@Resource(name = "SysMenusDao")
	private SysMenusDao menusDao;
	
	@Resource(name = "SysRoleMenuDao")
	private SysRoleMenuDao roleMenuDao;
	
	@Override
	public List<SysMenus> listMenusByUserId(Long userId, Long deptId, String guid) {
		return menusDao.listMenusByUserId(userId, deptId, guid);
	}

	@Override
	public List<SysMenus> listTreeMenusByUserId(Long userId, Long deptId, String guid) {
		List<SysMenus> queryMenuList = menusDao.listMenusByUserId(userId, deptId, guid);
		return sortList(queryMenuList, -1L);
	}
	
	@Override
	public List<SysMenus> listTreeMenus(String guid) {
		Long upperId = -1L;
		List<SysMenus> queryMenuList = menusDao.listMenusByGuid(guid);
		return sortList(queryMenuList, upperId);
	}
	
	/**
	 * Same nesting as for platforms but with Long ids: items whose upperId equals the parent are
	 * kept, and each gets its children recursively. Leaves get null children, and an empty input
	 * gives null.
	 */
	private List<SysMenus> sortList(List<SysMenus> queryMenuList, Long upperId){
		List<SysMenus> sortMenuList = null;
		if(queryMenuList != null && !queryMenuList.isEmpty()){
			sortMenuList = new ArrayList<SysMenus>();
			for (SysMenus menus : queryMenuList) {
				if(menus.getUpperId().equals(upperId)){
					menus.setChildren(sortList(queryMenuList, menus.getMenuId()));
					sortMenuList.add(menus);
				}
			}
		}
		return sortMenuList;
	}

	/**
	 * Depth-first with one DAO query per menu: direct children come first, then each child's
	 * descendants are appended in turn. For example, children [A, B] with A having [A1] give [A,
	 * B, A1].
	 */
	@Override
	public List<SysMenus> listChildMenusByUpperId(Long upperId, String guid) {
		// Collects the direct children and, level by level, all their descendants.
		List<SysMenus> lsTmp = menusDao.listMenusByUpperId(upperId,guid);
		List<SysMenus> list = new ArrayList<>(lsTmp);
		for(SysMenus menu : lsTmp) {
			list.addAll(listChildMenusByUpperId(menu.getMenuId(), guid));
		}
		return list;
	}
	
	@Override
	public SysMenus insertMenus(SysMenus menus) {
		// Overwrites any menuId the caller set with a fresh IdWorker id.
		menus.setMenuId(IdWorker.getInstance().nextId());
		menus.setCreateTime(LocalDateTime.now());
		menusDao.insert(menus);
		return menus;
	}

	@Override
	public SysMenus updateMenus(SysMenus menus) {
		if(menus == null) {
			throw new ServiceException(ResultCode.PARAM_NOT_COMPLETE);
		}
		// menuId must be non-null. The descendant check lists the whole subtree of menuId within
		// the menu's guid.
		if(menus.getMenuId().equals(menus.getUpperId()) || isChildMenu(menus.getGuid(),menus.getMenuId(), menus.getUpperId())){
			throw new ServiceException(ResultCode.PARAM_IS_INVALID, "父级菜单不能是自身及下级菜单");
		}
		menus.setModifyTime(LocalDateTime.now());
		// Writes the caller's object as given, with only modifyTime set here.
		menusDao.update(menus);
		return menus;
	}
	
	@Override
	@Transactional(rollbackFor = Exception.class)
	public void deleteMenus(Long menuId) {
		SysMenus menus = menusDao.findByPk(SysMenus.class, menuId);
		if(menus == null) {
			throw new ServiceException(ResultCode.RECORD_NOT_FOUND);
		}
		List<SysMenus> children = menusDao.listMenusByUpperId(menuId, menus.getGuid());
		if(!children.isEmpty()) {
			throw new ServiceException(ResultCode.RECORD_HAS_RELATED_RECORDS, "当前菜单存在子菜单，不可删除");
		}
		
		menusDao.delete(SysMenus.class, menuId);
		
		roleMenuDao.deleteRoleMenuByMenuId(menuId);
	}

	@Override
	public List<RouterVo> buildRouters(List<SysMenus> menusList) {
		List<RouterVo> routers = new LinkedList<RouterVo>();
		if(menusList != null && !menusList.isEmpty()) {
			for (SysMenus menu : menusList) {
				// The fifth argument is true when cacheState is "T", and the sixth is true when
				// visibleState is "F".
				MetaVo meta = new MetaVo(menu.getMenuName(), menu.getIcon(), menu.getLayout(), menu.getPath(), "T".equals(menu.getCacheState()), "F".equals(menu.getVisibleState()));
				RouterVo router = new RouterVo();
				router.setName(getRouteName(menu));
				router.setPath(getRouterPath(menu));
				router.setComponent(getComponent(menu));
				router.setMeta(meta);
				List<SysMenus> childrenMenu = menu.getChildren();
				// Only "M" menus with children nest child routes and get redirect "noRedirect";
				// other menus' children are not turned into routes.
				if(!childrenMenu.isEmpty() && "M".equals(menu.getMenuType())) {
					router.setRedirect("noRedirect");
					router.setChildren(buildRouters(childrenMenu));
				}
				routers.add(router);
			}
		}
		return routers;
	}
	
	/**
	 * 获取路由名称
	 * 
	 * @param menu 菜单信息
	 * @return 路由名称
	 */
	public String getRouteName(SysMenus menu)
	{
	    return StringsUtil.capitalize(menu.getPath());
	}

	/**
	 * 获取路由地址
	 * 
	 * @param menu 菜单信息
	 * @return 路由地址
	 */
	public String getRouterPath(SysMenus menu)
	{
	    String routerPath = menu.getPath();
	    // A top-level menu with path "system" and frameState "F" yields "/system"; other menus
	    // keep the bare path.
	    if (-1 == menu.getUpperId().intValue() && "F".equals(menu.getFrameState()))
	    {
	        routerPath = "/" + menu.getPath();
	    }
	    
	    return routerPath;
	}

	/**
	 * 获取组件信息
	 * 
	 * @param menu 菜单信息
	 * @return 组件信息
	 */
	public String getComponent(SysMenus menu)
	{
	    String component = menu.getComponent();
	    // An empty component becomes "ParentView" for a nested "M" menu, else "Layout" unless the
	    // menu is a top-level "C" menu with frameState "F".
	    if (StringsUtil.isEmpty(menu.getComponent()) && !isMenuFrame(menu) && !isParentView(menu))
	    {
	        component = "Layout";
	    }
	    else if (StringsUtil.isEmpty(menu.getComponent()) && isParentView(menu))
	    {
	        component = "ParentView";
	    }
	    
	    return component;
	}

	/**
	 * 是否为菜单内部跳转
	 * 
	 * @param menu 菜单信息
	 * @return 结果
	 */
	public boolean isMenuFrame(SysMenus menu)
	{
	    return menu.getUpperId().intValue() == -1 && "C".equals(menu.getMenuType()) && "F".equals(menu.getFrameState());
	}

	/**
	 * 是否为parent_view组件
	 * 
	 * @param menu 菜单信息
	 * @return 结果
	 */
	public boolean isParentView(SysMenus menu)
	{
	    return menu.getUpperId().intValue() != -1 && "M".equals(menu.getMenuType());
	}
	
	/**
	 * 判断菜单是否是子级
	 * 
	 * @param guid 平台标识
	 * @param menuId 菜单ID
	 * @param childMenuId 待判断的菜单ID
	 * @return 是否为子级菜单
	 */
	private boolean isChildMenu(String guid, Long menuId, Long childMenuId) {
		// Linear scan of the full descendant list from listChildMenusByUpperId, which costs one
		// DAO query per descendant.
		boolean isChild = false;
		List<SysMenus> list = listChildMenusByUpperId(menuId, guid);
		for (SysMenus menu : list) {
			if(menu.getMenuId().equals(childMenuId)) {
				isChild = true;
				break;
			}
		}
		return isChild;
	}
	
	public String innerLinkReplaceEach(String path) 
    {
        return StringsUtil.replaceEach(path, new String[] { "http://", "https://"}, new String[] { "", "" });
    }

}
