package com.lorvotix.cloud.admin.app.service;

import com.lorvotix.cloud.admin.app.entity.AppVersion;
import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.service.base.BaseService;

import java.util.Map;

/**
 * start is a 0-based row offset. releaseAppVersion and deleteAppVersion throw ServiceException for
 * an unknown id. checkVersionUpgrade throws when the app has no published version.
 */
public interface AppVersionService extends BaseService<AppVersion> {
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
     * 新增APP版本
     * @param appVersion 版本信息
     * @return 新增结果
     */
    AppVersion insertAppVersion(AppVersion appVersion);

    /**
     * 修改APP版本
     * @param appVersion 版本信息
     * @return 修改结果
     */
    AppVersion updateAppVersion(AppVersion appVersion);

    /**
     * 发布APP版本
     * @param versionId 版本ID
     * @param userId 用户ID
     */
    void releaseAppVersion(Long versionId, Long userId);

    /**
     * 删除版本
     * @param versionId 版本ID
     */
    void deleteAppVersion(Long versionId);

    /**
     * 检测APP更新
     * @param appId app应用ID
     * @param versionCode APP内部版本号
     * @return 更新返回结果
     */
    Map<String, Object> checkVersionUpgrade(String appId, Integer versionCode);
}
