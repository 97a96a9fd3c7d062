package com.lorvotix.cloud.devops.host.service;

import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.devops.host.entity.DevopsHostInfo;
import com.lorvotix.cloud.service.base.BaseService;

/**
 * 主机接口
 */
public interface DevopsHostInfoService extends BaseService<DevopsHostInfo> {

    /**
     * 分页查询
     */
    QueryResult<DevopsHostInfo> queryDevopsHostInfoResult(int start, int limit, String protocol, String name, String status);

    /**
     * 新增
     */
    void insertDevopsHostInfo(DevopsHostInfo devopsHostInfo);

    /**
     * 修改
     */
    void updateDevopsHostInfo(DevopsHostInfo devopsHostInfo);

    /**
     * 删除
     */
    void deleteDevopsHostInfo(Long id);

    /**
     * 启用
     */
    void enableDevopsHost(Long id, Long userId);

    /**
     * 禁用
     */
    void disableDevopsHost(Long id, Long userId);
}
