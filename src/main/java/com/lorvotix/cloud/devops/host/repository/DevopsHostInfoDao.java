package com.lorvotix.cloud.devops.host.repository;

import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.devops.host.entity.DevopsHostInfo;
import com.lorvotix.cloud.repository.base.BaseDao;

/**
 * 主机接口
 */
public interface DevopsHostInfoDao extends BaseDao<DevopsHostInfo> {

    /**
     * 分页查询
     */
    QueryResult<DevopsHostInfo> queryDevopsHostInfoResult(int start, int limit, String protocol, String name, String status);

}
