package com.lorvotix.cloud.admin.app.repository;

import com.lorvotix.cloud.admin.app.entity.AppVersion;
import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.repository.base.BaseDao;

/**
 * AppVersion queries beyond the BaseDao basics. An empty platform or publishState means that
 * column is not filtered. findNewVersion returns null when the app has no published version.
 */
public interface AppVersionDao extends BaseDao<AppVersion> {

    /**
     * 查询APP版本数据
     * @param start 起始位置
     * @param limit 数据条数
     * @param platform 程序平台
     * @param publishState 版本状态
     * @return 版本数据
     */
    QueryResult<AppVersion> queryAppVersionResult(int start, int limit, String platform, String publishState);

    /**
     * 获取APP最新版本信息
     * @param appId 应用ID
     * @return 版本信息
     */
    AppVersion findNewVersion(String appId);

}
