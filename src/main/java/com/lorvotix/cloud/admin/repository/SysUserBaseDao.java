package com.lorvotix.cloud.admin.repository;

import com.lorvotix.cloud.admin.entity.SysUserBase;
import com.lorvotix.cloud.repository.base.BaseDao;

import java.util.List;

/**
 * 用户基本信息表 InterfaceName: SysUserBaseDao
 */
public interface SysUserBaseDao extends BaseDao<SysUserBase> {

    /**
     * 列出满足条件的用户基本信息
     * @param account
     * @param nickName
     * @param deptIds
     * @param roleIds
     * @param guid
     * @return
     */
    List<SysUserBase> listUserBase(String account, String nickName, String deptIds, String roleIds, String guid);

    /**
     * 列出所有管理用户列表
     * @param userId
     * @return
     */
    List<SysUserBase> listUserBaseByAuthId(Long userId);

    /**
     * 根据机构代码返回用户信息
     * @param deptCode
     * @param guid
     * @return
     */
    List<SysUserBase> listUserBaseByDepCode(String deptCode, String guid);

    /**
     * 根据角色查询所有用户信息
     * @param roleCode
     * @param guid
     * @return
     */
    List<SysUserBase> listUserBaseByRoleCode(String roleCode, String guid);

}
