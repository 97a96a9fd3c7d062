package com.lorvotix.cloud.admin.repository;

import com.lorvotix.cloud.admin.entity.SysDepts;
import com.lorvotix.cloud.repository.base.BaseDao;

import java.util.List;

/**
 * 部门表 InterfaceName: SysDeptsDao
 */
public interface SysDeptsDao extends BaseDao<SysDepts> {

    /**
     * 列出所有机构
     * @param guid
     * @return
     */
    List<SysDepts> listAllDepts(String guid);

    /**
     * 列出用户所属机构
     * @param userId
     * @param guid
     * @return
     */
    List<SysDepts> listDeptsByUserId(Long userId, String guid);

    /**
     * 根据父机构ID列表机构
     * @param upperDeptId
     * @return
     */
    List<SysDepts> listChildDepts(Long upperDeptId);

    /**
     * 列出所有下级节点
     * @param innerCode
     * @param guid
     * @return
     */
    List<SysDepts> listAllChildDepts(String innerCode, String guid);

    /**
     * 列出所有上级节点
     * @param innerCode
     * @param guid
     * @return
     */
    List<SysDepts> listAllUpperDepts(String innerCode, String guid);

    /**
     * 根据机构代码返回机构信息
     * @param deptCode
     * @param guid
     * @return
     */
    SysDepts getDeptByDeptCode(String deptCode, String guid);

    /**
     * 根据GUID删除机构信息
     * @param guid
     * @return
     */
    int deleteByGuid(String guid);

}
