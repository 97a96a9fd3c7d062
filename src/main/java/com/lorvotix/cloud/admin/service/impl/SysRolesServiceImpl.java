/*
 * Manages roles and their links to menus, resources, users and departments, with all storage done
 * through the injected DAOs and ancestor departments looked up through SysDeptsService. Department
 * role lists merge department-scoped, shared and built-in roles. Replacing role-menu,
 * role-resource or user-role links first deletes the existing rows and then inserts new ones with
 * IdWorker ids, inside one transaction. Results of listRolesByResId are cached in
 * system_role_cache. Updating a role, deleting a role or replacing its resource links clears that
 * whole cache. A role cannot be deleted while any user still holds it.
 */
package com.lorvotix.cloud.admin.service.impl;

import com.lorvotix.cloud.admin.entity.SysRoleMenu;
import com.lorvotix.cloud.admin.entity.SysRoleRes;
import com.lorvotix.cloud.admin.entity.SysRoles;
import com.lorvotix.cloud.admin.entity.SysUserDept;
import com.lorvotix.cloud.admin.entity.SysUserGuid;
import com.lorvotix.cloud.admin.entity.SysUserRole;
import com.lorvotix.cloud.admin.repository.SysRoleMenuDao;
import com.lorvotix.cloud.admin.repository.SysRoleResDao;
import com.lorvotix.cloud.admin.repository.SysRolesDao;
import com.lorvotix.cloud.admin.repository.SysUserDeptDao;
import com.lorvotix.cloud.admin.repository.SysUserGuidDao;
import com.lorvotix.cloud.admin.repository.SysUserRoleDao;
import com.lorvotix.cloud.admin.service.SysDeptsService;
import com.lorvotix.cloud.admin.service.SysRolesService;
import com.lorvotix.cloud.common.enums.ResultCode;
import com.lorvotix.cloud.common.exception.ServiceException;
import com.lorvotix.cloud.common.utils.IdWorker;
import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.common.utils.StringsUtil;
import com.lorvotix.cloud.service.base.impl.BaseServiceImpl;

import jakarta.annotation.Resource;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * @desp  服务实现
 */
@Service("SysRolesService")
public class SysRolesServiceImpl extends BaseServiceImpl<SysRoles> implements SysRolesService {

	@Resource(name = "SysRolesDao") 
	private SysRolesDao rolesDao;
	@Resource(name="SysRoleMenuDao")
	private SysRoleMenuDao roleMenuDao;
	@Resource(name="SysRoleResDao")
	private SysRoleResDao roleResDao;
	@Resource(name="SysUserRoleDao")
	private SysUserRoleDao userRoleDao;
	@Resource(name="SysUserDeptDao")
	private SysUserDeptDao userDeptDao;
	@Resource(name="SysUserGuidDao")
	private SysUserGuidDao userGuidDao;
	private final SysDeptsService deptsService;

	public SysRolesServiceImpl(SysDeptsService deptsService) {
		this.deptsService = deptsService;
	}

	@Override
	public QueryResult<Map<String, Object>> queryRolesResult(int start, int limit, String roleType, String roleName, String roleCode,Long deptId,String guid) {
		// With no deptId the query is not limited by department. Otherwise the department and its
		// upper department ids from deptsService are passed to the longer DAO overload.
		if(deptId==null) {
			return rolesDao.queryRolesResult(start, limit,roleType,roleName,roleCode,guid);
		}else {
			List<Long> upperDepIds = deptsService.listAllUpperDeptId(deptId);
			return rolesDao.queryRolesResult(start, limit,roleType,roleName,roleCode,deptId,upperDepIds,guid);
		}
	}
	@Override
	public List<SysRoles> listDeptRoles(Long deptId,String guid) {
		// Type "0" roles are fetched by department, while types "2" and "1" are fetched by guid.
		List<SysRoles> deptAuthRoleList = rolesDao.listRolesByType("0",deptId);
		List<SysRoles> platBuiltInRoleList = rolesDao.listRolesByType("2",guid);
		List<SysRoles> shareRoleList = rolesDao.listRolesByType("1",guid);
		List<Long> upperDeptIdList = deptsService.listAllUpperDeptId(deptId);
		List<SysRoles> roleList = new ArrayList<SysRoles>();
		// Shared roles are kept only when their deptId is among the upper departments of deptId.
		// For example, with upper ids [1, 5], a shared role of dept 5 is kept and one of dept 7 is
		// dropped.
		for(SysRoles roles : shareRoleList) {
			if(upperDeptIdList.contains(roles.getDeptId())) {
				roleList.add(roles);
			}
		}
		roleList.addAll(deptAuthRoleList);
		roleList.addAll(platBuiltInRoleList);

		// Sorts by orderNo in descending order, so orders 3, 10, 1 become 10, 3, 1. A role with a
		// null orderNo makes the sort throw a NullPointerException.
		roleList.sort((o1, o2) -> {
            return o2.getOrderNo().compareTo(o1.getOrderNo());
        });
		
		return roleList;
	}
	@Override
	public List<SysRoles> listRolesByUserId(Long userId,String guid) {
		return rolesDao.listRolesByUserId(userId, guid);
	}
	
	@Override
	public List<SysRoles> listRolesByUserId(Long userId,Long deptId) {
		return rolesDao.listRolesByUserId(userId, deptId);
	}
	/**
	 * Results are cached per resId under the key 'role_' + resId, and null results are not stored.
	 * The whole cache is cleared by updateRoleRes, updateRoles and deleteRoles.
	 */
	@Override
	@Cacheable(value = "system_role_cache", key = "'role_'+#resId", unless = "#result == null")
	public List<SysRoles> listRolesByResId(Long resId) {
		return rolesDao.listRolesByResId(resId);
	}
	@Override
	public List<SysRoleMenu> listRoleMenuByRoleId(Long roleId) {
		return roleMenuDao.listRoleMenuByRoleId(roleId);
	}
	
	@Override
	public List<SysRoleRes> listRoleResByRoleId(Long roleId) {
		return roleResDao.listRoleResByRoleId(roleId);
	}
	@Override
	public SysRoles getRolesByCode(String roleCode,String guid) {
		return rolesDao.getRolesByRoleCode(roleCode, guid);
	}
	
	@Override
	@Transactional(rollbackFor = {Exception.class})
	public void updateRoleMenu(Long roleId, String[] menuIds) {
		// The role must exist because each new link row copies its roleId and guid.
		SysRoles roles = rolesDao.findByPk(SysRoles.class, roleId);
		if(roles==null) {
    		throw new ServiceException(ResultCode.PARAM_IS_INVALID);
    	}
		// Deleting before inserting makes this a full replacement, so a null or empty menuIds
		// leaves the role with no menus. A non-numeric id makes parseLong throw, and rollbackFor
		// then undoes the delete as well.
		roleMenuDao.deleteRoleMenuByRoleId(roleId);
		if(menuIds!=null && menuIds.length>0) {
    		for (String menuId : menuIds) {
    			SysRoleMenu roleMenu = new SysRoleMenu();
    			roleMenu.setId(IdWorker.getInstance().nextId());
    			roleMenu.setMenuId(Long.parseLong(menuId));
    			roleMenu.setRoleId(roles.getRoleId());
    			roleMenu.setGuid(roles.getGuid());
    			roleMenuDao.insert(roleMenu);
    		}
	    }
	}

	/**
	 * Uses the same replacement steps as updateRoleMenu. It also clears the role cache, because
	 * cached listRolesByResId results depend on role-resource links.
	 */
	@CacheEvict(value = "system_role_cache",allEntries=true)
	@Override
	@Transactional(rollbackFor = {Exception.class})
	public void updateRoleRes(Long roleId, String[] resIds) {
		SysRoles roles = rolesDao.findByPk(SysRoles.class, roleId);
		if(roles==null) {
    		throw new ServiceException(ResultCode.PARAM_IS_INVALID);
    	}
		roleResDao.deleteRoleResByRoleId(roleId);
		if(resIds!=null && resIds.length>0) {
    		for (String resId : resIds) {
    			SysRoleRes roleRes = new SysRoleRes();
    			roleRes.setId(IdWorker.getInstance().nextId());
    			roleRes.setResId(Long.parseLong(resId));
    			roleRes.setRoleId(roles.getRoleId());
    			roleRes.setGuid(roles.getGuid());
    			roleResDao.insert(roleRes);
    		}
	    }
	}
	@Override
	@Transactional(rollbackFor = {Exception.class})
	public void updateUserRole(Long userId,String guid,Long deptId,String[] roleIds) {
		// All three keys are required because the delete and the link lookups below use them.
		if(userId==null || StringsUtil.isEmpty(guid) || deptId==null) {
			throw new ServiceException(ResultCode.PARAM_IS_INVALID);
		}
		// Clears the user's roles for this department before any new roles are added.
		userRoleDao.deleteUserRoleByUserDeptId(userId, deptId);
		if(roleIds!=null && roleIds.length!=0) {
			// Before inserting roles, makes sure a user-guid row and a user-department row exist,
			// creating each one only if it is missing.
			SysUserGuid userGuid = userGuidDao.getUserGuid(userId, guid);
			if(userGuid==null) {
				userGuid = new SysUserGuid();
				userGuid.setId(IdWorker.getInstance().nextId());
				userGuid.setUserId(userId);
				userGuid.setGuid(guid);
				userGuidDao.insert(userGuid);
			}
			SysUserDept userDept = userDeptDao.getUserDept(userId, deptId);
			if(userDept==null) {
				userDept = new SysUserDept();
				userDept.setId(IdWorker.getInstance().nextId());
				userDept.setUserId(userId);
				userDept.setDeptId(deptId);
				userDept.setGuid(guid);
				userDeptDao.insert(userDept);
			}
			// A role row is inserted only if getUserRole finds none for this user and role, so a
			// duplicate id in roleIds yields a single row.
			for(String roleId:roleIds) {
				SysUserRole userRole = userRoleDao.getUserRole(userId, Long.valueOf(roleId));
				if(userRole==null) {
					userRole = new SysUserRole();
					userRole.setId(IdWorker.getInstance().nextId());
					userRole.setGuid(guid);
					userRole.setUserId(userId);
					userRole.setRoleId(Long.parseLong(roleId));
					userRoleDao.insert(userRole);
				}
			}
		}else {
			// An empty or null roleIds also removes the user-department link, detaching the user
			// from the department.
			userDeptDao.deleteUserDeptByUserDeptId(userId, deptId);
		}
		
	}

	/**
	 * Not transactional. Throws RECORD_NOT_FOUND when no role has this code in the guid, and
	 * RECORD_HAS_EXISTS when the user already holds it.
	 */
	@Override
	public void insertUserRoleByCode(Long userId, String roleCode,String guid) {
		SysRoles roles = rolesDao.getRolesByRoleCode(roleCode, guid);
		if(roles==null) {
    		throw new ServiceException(ResultCode.RECORD_NOT_FOUND,"角色信息不存在");
    	}
		SysUserRole ur = userRoleDao.getUserRole(userId, roleCode, guid);
		if(ur!=null) {
			throw new ServiceException(ResultCode.RECORD_HAS_EXISTS);
		}
		ur = new SysUserRole();
		ur.setId(IdWorker.getInstance().nextId());
		ur.setRoleId(roles.getRoleId());
		ur.setUserId(userId);
		ur.setGuid(guid);
		userRoleDao.insert(ur);
	}

	@Override
	public void deleteUserRoleByCode(Long userId, String roleCode,String guid) {
		userRoleDao.deleteUserRoleByUserRoleCodeGuid(userId, roleCode, guid);
	}
	
	/**
	 * Overwrites any roleId the caller set with a new IdWorker id, and returns the same object.
	 */
	@Override
	public SysRoles insertRoles(SysRoles roles) {
		roles.setRoleId(IdWorker.getInstance().nextId());
		roles.setCreateTime(LocalDateTime.now());
		rolesDao.insert(roles);
		return roles;
	}

	/**
	 * Clears the whole role cache, since cached role lists may include this role.
	 */
	@Override
	@CacheEvict(value = "system_role_cache", allEntries = true)
	public SysRoles updateRoles(SysRoles roles) {
		roles.setModifyTime(LocalDateTime.now());
		rolesDao.update(roles);
		return roles;
	}

	@Override
	@Transactional(rollbackFor = { Exception.class })
	@CacheEvict(value = "system_role_cache", allEntries = true)
	public void deleteRoles(Long roleId) {
		// Checks run first: the role must exist and must have no user links. After that, the role,
		// its resource links and its menu links are deleted in one transaction.
		SysRoles queryRole = rolesDao.findByPk(SysRoles.class, roleId);
		if (queryRole == null) {
			throw new ServiceException(ResultCode.RECORD_NOT_FOUND);
		}
		List<SysUserRole> userRoleList = userRoleDao.listUserRoles(roleId);
		if (userRoleList != null && !userRoleList.isEmpty()) {
			throw new ServiceException(ResultCode.RECORD_HAS_RELATED_RECORDS, "当前角色存在关联用户，不可删除");
		}
		// 删除角色
		rolesDao.delete(SysRoles.class, roleId);
		roleResDao.deleteRoleResByRoleId(roleId);
		roleMenuDao.deleteRoleMenuByRoleId(roleId);
	}
	
}
