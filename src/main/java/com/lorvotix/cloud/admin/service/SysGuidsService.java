package com.lorvotix.cloud.admin.service;

import com.lorvotix.cloud.admin.entity.SysGuids;
import com.lorvotix.cloud.service.base.BaseService;

import java.util.List;

/**
 * Directory service over SysGuids. Unlike most services here, directory ids are Strings, not
 * Longs. Insert and update return nothing, so callers get no entity back.
 */
public interface SysGuidsService extends BaseService<SysGuids> {

    /**
     * 查询树形目录数据
     *
     * @param tenantId 租户id
     * @return
     */
    List<SysGuids> listTreeGuids(String tenantId);

    /**
     * 添加目录
     *
     * @param guids 目录实体
     */
    void insertGuids(SysGuids guids);

    /**
     * 编辑目录
     *
     * @param guids 目录实体
     */
    void updateGuids(SysGuids guids);

    /**
     * 删除目录
     *
     * @param guidsId 目录id
     */
    void deleteGuids(String guidsId);

    /**
     * 获取目录层级代码
     *
     * @param upperId 上级目录id
     */
    String getInnerCode(String upperId);

    /**
     * 查询是否包含子目录
     *
     * @param guidsId  目录id
     * @param upperId  上级目录id
     * @return
     */
    boolean hasChildGuids(String guidsId, String upperId);
}
