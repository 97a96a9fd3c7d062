/*
 * Manages a tree of platforms, each keyed by a guid string with a parent pointer (upperId, "-1"
 * for a root) and an inner code derived from the parent's code, which lets listAllChildGuids
 * return a whole subtree in one call. Creating a platform also seeds its own department, catch-all
 * resource, three roles and the creator's links to them. Moving a platform rewrites the inner
 * codes of its subtree, and deleting one removes the rows tagged with its guid across the link and
 * data tables. getInnerCode and hasChildGuids serve the write paths, and each write runs in one
 * transaction so a failed step undoes the earlier ones.
 */
package com.lorvotix.cloud.admin.service.impl;

import com.lorvotix.cloud.admin.entity.SysDepts;
import com.lorvotix.cloud.admin.entity.SysGuids;
import com.lorvotix.cloud.admin.entity.SysResources;
import com.lorvotix.cloud.admin.entity.SysRoleRes;
import com.lorvotix.cloud.admin.entity.SysRoles;
import com.lorvotix.cloud.admin.entity.SysUserDept;
import com.lorvotix.cloud.admin.entity.SysUserGuid;
import com.lorvotix.cloud.admin.entity.SysUserRole;
import com.lorvotix.cloud.admin.repository.SysDeptsDao;
import com.lorvotix.cloud.admin.repository.SysGuidsDao;
import com.lorvotix.cloud.admin.repository.SysMenusDao;
import com.lorvotix.cloud.admin.repository.SysResourcesDao;
import com.lorvotix.cloud.admin.repository.SysRoleMenuDao;
import com.lorvotix.cloud.admin.repository.SysRoleResDao;
import com.lorvotix.cloud.admin.repository.SysRolesDao;
import com.lorvotix.cloud.admin.repository.SysUserDeptDao;
import com.lorvotix.cloud.admin.repository.SysUserGuidDao;
import com.lorvotix.cloud.admin.repository.SysUserRoleDao;
import com.lorvotix.cloud.admin.service.SysGuidsService;
import com.lorvotix.cloud.common.enums.ResultCode;
import com.lorvotix.cloud.common.exception.ServiceException;
import com.lorvotix.cloud.common.utils.IdWorker;
import com.lorvotix.cloud.common.utils.StringsUtil;
import com.lorvotix.cloud.service.base.impl.BaseServiceImpl;

import jakarta.annotation.Resource;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.springframework.cache.annotation.CacheEvict;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring bean named "SysGuidsService"; every DAO is injected by bean name, and the menu and
 * role-menu DAOs are used only by deleteGuids.
 */
@Service("SysGuidsService")
public class SysGuidsServiceImpl extends BaseServiceImpl<SysGuids> implements SysGuidsService{

	@Resource(name = "SysGuidsDao")
	private SysGuidsDao guidsDao;
	
	@Resource(name = "SysDeptsDao")
	private SysDeptsDao deptsDao;
	
	@Resource(name = "SysResourcesDao")
	private SysResourcesDao resourcesDao;
	
	@Resource(name = "SysRolesDao")
	private SysRolesDao rolesDao;
	
	@Resource(name = "SysMenusDao")
	private SysMenusDao menusDao;
	
	@Resource(name = "SysUserDeptDao")
	private SysUserDeptDao userDeptDao;
	
	@Resource(name = "SysUserRoleDao")
	private SysUserRoleDao userRoleDao;
	
	@Resource(name = "SysUserGuidDao")
	private SysUserGuidDao userGuidDao;
	
	@Resource(name = "SysRoleResDao")
	private SysRoleResDao roleResDao;
	
	@Resource(name = "SysRoleMenuDao")
	private SysRoleMenuDao roleMenuDao;
	
	/**
	 * "-1" selects everything under the root code "G", while an existing guid selects its
	 * descendants by inner code. The primary-key lookup also runs for "-1", and a match there
	 * replaces the first list; an unknown id leaves the list null, so the result is null.
	 */
	@Override
	public List<SysGuids> listTreeGuids(String upperId) {
		List<SysGuids> queryGuidsList = null;
		if("-1".equals(upperId)) {
			queryGuidsList = guidsDao.listAllChildGuids("G");
		}
		
		SysGuids queryGuid = guidsDao.findByPk(SysGuids.class, upperId);
		if(queryGuid != null) {
			queryGuidsList = guidsDao.listAllChildGuids(queryGuid.getInnerCode());
		}
		
		return sortList(queryGuidsList, upperId);
	}
	
	/**
	 * Recursively keeps the items whose upperId equals the given parent and gives each its own
	 * children, found the same way by rescanning the full list. A leaf gets null, not an empty
	 * list, and every item needs a non-null upperId. Example: A(upper "-1"), B(upper A), C(upper
	 * A) with parent "-1" give [A] with A.children = [B, C].
	 */
	private List<SysGuids> sortList(List<SysGuids> queryGuidsList, String upperId){
		List<SysGuids> sortGuidsList = null;
		if(queryGuidsList != null && !queryGuidsList.isEmpty()){
			sortGuidsList = new ArrayList<SysGuids>();
			for (SysGuids guids : queryGuidsList) {
				if(guids.getUpperId().equals(upperId)){
					guids.setChildren(sortList(queryGuidsList, guids.getGuid()));
					sortGuidsList.add(guids);
				}
			}
		}
		return sortGuidsList;
	}

	/**
	 * Each seeded row gets an IdWorker id and the new guid, which is the key deleteGuids later
	 * deletes by; the creator is taken from createUser.
	 */
	@Override
	@Transactional(rollbackFor = Exception.class)
	public void insertGuids(SysGuids guids) {
		
		Long userId = guids.getCreateUser();
		// 1.初始化信息
		guids.setGuid(StringsUtil.getRandomCode(18, "0"));
		// When upperId is neither "-1" nor an existing guid, getInnerCode returns "" and the row
		// is stored with an empty code.
		guids.setInnerCode(getInnerCode(guids.getUpperId()));
		guids.setCreateTime(LocalDateTime.now());
		guidsDao.insert(guids);
		
		// 2.创建数据中心
		Long deptId = IdWorker.getInstance().nextId();
		SysDepts depts = new SysDepts();
		depts.setDeptId(deptId);
		depts.setUpperId(-1L);
		depts.setDeptName("数据中心");
		depts.setDeptCode("999999");
		depts.setInnerCode(StringsUtil.formatStrLen(depts.getDeptCode(), 10));
		depts.setAreaNo("000000");
		depts.setOrderNo(9999);
		depts.setCreateUser(userId);
		depts.setCreateTime(LocalDateTime.now());
		depts.setGuid(guids.getGuid());
		deptsDao.insert(depts);
		
		// 2.1创建数据中心资源
		Long resIdAdmin = IdWorker.getInstance().nextId();
		SysResources resources = new SysResources();
		resources.setResId(resIdAdmin);
		// resType is @NotEmpty, which JPA checks when the row is written.
		resources.setResType("URL");
		resources.setResName("全部数据资源");
		resources.setContent("/**");
		resources.setOrderNo(9999);
		resources.setCreateUser(userId);
		resources.setCreateTime(LocalDateTime.now());
		resources.setGuid(guids.getGuid());
		
		resourcesDao.insert(resources);
		
		// 2.2创建默认匿名角色
		Long roleIdAnonymous = IdWorker.getInstance().nextId();
		SysRoles rolesAnonymous = new SysRoles();
		rolesAnonymous.setRoleId(roleIdAnonymous);
		rolesAnonymous.setRoleType("2");
		rolesAnonymous.setRoleName("匿名用户");
		rolesAnonymous.setRoleCode("ROLE_ANONYMOUS");
		rolesAnonymous.setDeptId(deptId);
		rolesAnonymous.setOrderNo(1);
		rolesAnonymous.setCreateUser(userId);
		rolesAnonymous.setCreateTime(LocalDateTime.now());
		rolesAnonymous.setGuid(guids.getGuid());
		
		rolesDao.insert(rolesAnonymous);
		
		// 2.3创建默认注册用户角色
		Long roleIdRegister = IdWorker.getInstance().nextId();
		SysRoles rolesRegister = new SysRoles();
		rolesRegister.setRoleId(roleIdRegister);
		rolesRegister.setRoleType("2");
		rolesRegister.setRoleName("注册用户");
		rolesRegister.setRoleCode("ROLE_REGISTER");
		rolesRegister.setDeptId(deptId);
		rolesRegister.setOrderNo(2);
		rolesRegister.setCreateUser(userId);
		rolesRegister.setCreateTime(LocalDateTime.now());
		rolesRegister.setGuid(guids.getGuid());
		
		rolesDao.insert(rolesRegister);
		
		// 2.4创建默认管理员角色
		Long roleIdAdmin = IdWorker.getInstance().nextId();
		SysRoles rolesAdmin = new SysRoles();
		rolesAdmin.setRoleId(roleIdAdmin);
		// The admin role alone has type "0"; the anonymous and registered roles use "2".
		rolesAdmin.setRoleType("0");
		rolesAdmin.setRoleName("系统管理员");
		rolesAdmin.setRoleCode("ROLE_ADMIN");
		rolesAdmin.setDeptId(deptId);
		rolesAdmin.setOrderNo(9999);
		rolesAdmin.setCreateUser(userId);
		rolesAdmin.setCreateTime(LocalDateTime.now());
		rolesAdmin.setGuid(guids.getGuid());
		
		rolesDao.insert(rolesAdmin);
		
		// 3.创建管理员并配置权限
		// 3.1分配guid
		SysUserGuid userGuid = new SysUserGuid();
		userGuid.setId(IdWorker.getInstance().nextId());
		userGuid.setGuid(guids.getGuid());
		// The same userId is reused for the guid, department and role links below.
		userGuid.setUserId(userId);
		userGuidDao.insert(userGuid);
		
		// 3.2分配管理员所属组织
		SysUserDept userDept = new SysUserDept();
		userDept.setId(IdWorker.getInstance().nextId());
		userDept.setGuid(guids.getGuid());
		userDept.setUserId(userId);
		userDept.setDeptId(deptId);
		userDeptDao.insert(userDept);
		
		// 3.3分配管理员角色
		SysUserRole userRole = new SysUserRole();
		userRole.setId(IdWorker.getInstance().nextId());
		userRole.setGuid(guids.getGuid());
		// Only the admin role is assigned to the creator; the anonymous and registered roles get
		// no users here.
		userRole.setRoleId(roleIdAdmin);
		userRole.setUserId(userId);
		userRoleDao.insert(userRole);
		
		// 3.4分配管理员角色资源
		SysRoleRes roleRes = new SysRoleRes();
		roleRes.setId(IdWorker.getInstance().nextId());
		roleRes.setGuid(guids.getGuid());
		roleRes.setRoleId(roleIdAdmin);
		roleRes.setResId(resIdAdmin);
		roleResDao.insert(roleRes);
		
		// 3.5分配管理员角色功能（暂无）
	}

	/**
	 * The new parent must be neither the platform itself nor one of its descendants, which
	 * hasChildGuids finds through the subtree; upperId must be non-null.
	 */
	@Override
	@Transactional(rollbackFor = Exception.class)
	public void updateGuids(SysGuids guids) {
		if(guids.getUpperId().equals(guids.getGuid()) || hasChildGuids(guids.getGuid(), guids.getUpperId())) {
			throw new ServiceException(ResultCode.PARAM_ERROR, "上级平台不能是当前平台或下属平台");
		}
		// The old code is reloaded from the stored row, since descendants are found and rewritten
		// by it.
		SysGuids queryGuids = guidsDao.findByPk(SysGuids.class, guids.getGuid());
		if(queryGuids == null) {
			throw new ServiceException(ResultCode.RECORD_NOT_FOUND);
		}
		String originInnerCode = queryGuids.getInnerCode();
		// Recomputed from the parent on every call, even when upperId is unchanged.
		String newInnerCode = getInnerCode(guids.getUpperId());
		
		List<SysGuids> guidsChildList = guidsDao.listAllChildGuids(originInnerCode);
		// Descendants are rewritten before the platform itself, which is skipped here because it
		// is saved from the caller's object below.
		for (SysGuids guidsChild : guidsChildList) {
			if(!guidsChild.getGuid().equals(guids.getGuid())) {
				// String.replace swaps every occurrence of the old code. For example, with old
				// "A1" and new "B1", a child "A1x" becomes "B1x".
				guidsChild.setInnerCode(guidsChild.getInnerCode().replace(originInnerCode, newInnerCode));
				guidsChild.setModifyTime(LocalDateTime.now());
				guidsDao.update(guidsChild);
			}
		}
		guids.setInnerCode(newInnerCode);
		guids.setModifyTime(LocalDateTime.now());
		// Saves the caller's object as given, with only innerCode and modifyTime set here.
		guidsDao.update(guids);
	}

	/**
	 * Only a platform with no direct children can be deleted. By Spring's default, the caches are
	 * cleared only after the method returns without an exception, so a rolled-back delete leaves
	 * both caches intact.
	 */
	@Override
	@Transactional(rollbackFor = Exception.class)
	@CacheEvict(value = {"system_resource_cache", "system_role_cache"}, allEntries = true)
	public void deleteGuids(String guid) {
		if(StringsUtil.isEmpty(guid)) {
			throw new ServiceException(ResultCode.PARAM_IS_BLANK);
		}
		SysGuids queryGuids = guidsDao.findByPk(SysGuids.class, guid);
		if(queryGuids == null) {
			throw new ServiceException(ResultCode.RECORD_NOT_FOUND);
		}
		List<SysGuids> childList = guidsDao.listGuidsByUpperGuid(queryGuids.getGuid());
		if(childList != null && !childList.isEmpty()) {
			throw new ServiceException(ResultCode.RECORD_HAS_RELATED_RECORDS, "当前平台存在关联子平台，不可删除");
		}
		// 删除当前平台
		guidsDao.delete(SysGuids.class, guid);
		
		// 删除平台相关数据
		
		// 删除平台用户关联
		userGuidDao.deleteUserGuidByGuid(guid);
		
		// 删除平台用户部门关联
		userDeptDao.deleteUserDeptByGuid(guid);
		
		// 删除平台用户角色关联
		userRoleDao.deleteUserRoleByGuid(guid);
		
		// 删除平台角色功能关联
		roleMenuDao.deleteRoleMenuByGuid(guid);
		
		// 删除平台角色资源关联
		roleResDao.deleteRoleResByGuid(guid);
		
		// 删除资源数据
		resourcesDao.deleteByGuid(guid);
		//删除部门数据
		deptsDao.deleteByGuid(guid);
		
		// 删除角色数据
		rolesDao.deleteByGuid(guid);
		
		// 删除功能（菜单）数据
		menusDao.deleteByGuid(guid);
	}
	
	/**
	 * 获取内部编码
	 */
	@Override
	public String getInnerCode(String upperId) {
		// Stays "" when the parent guid is unknown; callers store that value as is.
		String innerCode = "";
		if("-1".equals(upperId)) {
			innerCode = StringsUtil.getInnerCode("G");
		}else {
			SysGuids guids = guidsDao.findByPk(SysGuids.class, upperId);
			if(guids != null) {
				innerCode = StringsUtil.getInnerCode(guids.getInnerCode());
			}
		}
		
		return innerCode;
	}
	
	/**
	 * An unknown guid yields an empty list and false. Otherwise this is a linear scan of the
	 * descendants found by inner code.
	 */
	@Override
	public boolean hasChildGuids(String guid, String upperId) {
		boolean hasChild = false;
		SysGuids queryGuids = guidsDao.findByPk(SysGuids.class, guid);
		List<SysGuids> queryGuidList = queryGuids == null ? new ArrayList<>() : guidsDao.listAllChildGuids(queryGuids.getInnerCode());
		for (SysGuids guids : queryGuidList) {
			if(guids.getGuid().equals(upperId)) {
				hasChild = true;
				break;
			}
		}
		return hasChild;
	}

}
