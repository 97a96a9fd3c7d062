package com.lorvotix.cloud.admin.repository;

import com.lorvotix.cloud.admin.entity.SysGuids;
import com.lorvotix.cloud.repository.base.BaseDao;

import java.util.List;

/**
 * 多租户表 InterfaceName: SysGuidsDao
 */
public interface SysGuidsDao extends BaseDao<SysGuids> {

    /**
     * 以tree的方式，列出所有下级GUID列表
     * @param innerCode
     * @return
     */
    List<SysGuids> listAllChildGuids(String innerCode);

    /**
     * 根据上级GUID列出所有租户信息
     * @param upperGuid
     * @return
     */
    List<SysGuids> listGuidsByUpperGuid(String upperGuid);

    /**
     * 根据用户ID列出所有的guid
     * @param userId
     * @return
     */
    List<SysGuids> listGuidByUserId(Long userId);

}
