/*
 * Service layer for app versions that adds server-set fields and existence checks around
 * AppVersionDao. Insert, update and release stamp times before persisting, and insert also sets a
 * generated id; release and delete load the record first and throw RECORD_NOT_FOUND when it is
 * absent. Only checkVersionUpgrade fills the "appVersion" cache, and update, release and delete
 * empty all of it.
 */
package com.lorvotix.cloud.admin.app.service.impl;

import com.lorvotix.cloud.admin.app.entity.AppVersion;
import com.lorvotix.cloud.admin.app.repository.AppVersionDao;
import com.lorvotix.cloud.admin.app.service.AppVersionService;
import com.lorvotix.cloud.common.enums.ResultCode;
import com.lorvotix.cloud.common.exception.ServiceException;
import com.lorvotix.cloud.common.utils.IdWorker;
import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.service.base.impl.BaseServiceImpl;

import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Map;

import jakarta.annotation.Resource;

import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;

/**
 * Stamps ids and times on the server side and keeps the "appVersion" upgrade-check cache in step
 * with updates, releases and deletions.
 */
@Service("AppVersionService")
public class AppVersionServiceImpl extends BaseServiceImpl<AppVersion> implements AppVersionService {

    @Resource(name = "AppVersionDao")
    private AppVersionDao appVersionDao;

    @Override
    public QueryResult<AppVersion> queryAppVersionResult(int start, int limit, String platform, String publishState) {
        return appVersionDao.queryAppVersionResult(start, limit, platform, publishState);
    }

    @Override
    public AppVersion insertAppVersion(AppVersion appVersion) {
        // The id and createTime are always set here, overwriting anything sent by the client.
        appVersion.setId(IdWorker.getInstance().nextId());
        appVersion.setCreateTime(LocalDateTime.now());
        appVersionDao.insert(appVersion);
        return appVersion;
    }

    @Override
    @CacheEvict(cacheNames = "appVersion", allEntries = true)
    public AppVersion updateAppVersion(AppVersion appVersion) {
        // allEntries is needed because cache keys are appId_versionCode pairs that cannot be
        // listed from the edited record alone.
        appVersion.setModifyTime(LocalDateTime.now());
        appVersionDao.update(appVersion);
        return appVersion;
    }

    @Override
    @CacheEvict(cacheNames = "appVersion", allEntries = true)
    public void releaseAppVersion(Long versionId, Long userId) {
        // Loading first means only the state and modifier fields change, while every other stored
        // field keeps its value.
        AppVersion appVersion = appVersionDao.findByPk(AppVersion.class, versionId);
        if (appVersion == null) {
            throw new ServiceException(ResultCode.RECORD_NOT_FOUND);
        }
        // "T" is the published marker that findNewVersion filters on.
        appVersion.setPublishState("T");
        appVersion.setModifyUser(userId);
        appVersion.setModifyTime(LocalDateTime.now());
        appVersionDao.update(appVersion);
    }

    @Override
    @CacheEvict(cacheNames = "appVersion", allEntries = true)
    public void deleteAppVersion(Long versionId) {
        // Checked so that an unknown id is reported as RECORD_NOT_FOUND before delete runs.
        AppVersion appVersion = appVersionDao.findByPk(AppVersion.class, versionId);
        if (appVersion == null) {
            throw new ServiceException(ResultCode.RECORD_NOT_FOUND);
        }
        appVersionDao.delete(AppVersion.class, versionId);
    }

    /**
     * Results are cached per key such as "app1_12" until the next update, release or delete. A
     * thrown exception is not cached, so an app with no published version is looked up again on
     * every call.
     */
    @Override
    @Cacheable(cacheNames = "appVersion", key = "#appId+'_'+#versionCode")
    public Map<String, Object> checkVersionUpgrade(String appId, Integer versionCode) {
        // Sized for the at most four keys put below.
        Map<String, Object> checkResult = new HashMap<>(4);
        AppVersion appVersion = appVersionDao.findNewVersion(appId);
        if (appVersion == null) {
            throw new ServiceException(ResultCode.RECORD_NOT_FOUND, "版本信息不存在");
        }
        // Example: a newest published versionCode of 12 with a client at 12 gives update=false; a
        // client at 10 gets update=true plus the log, version name and download URL.
        if (appVersion.getVersionCode() <= versionCode) {
            checkResult.put("update", false);
        } else {
            checkResult.put("update", true);
            checkResult.put("updateLog", appVersion.getUpdateLog());
            checkResult.put("apkVersion", appVersion.getVersion());
            checkResult.put("apkUrl", appVersion.getDownloadUrl());
        }
        // The map holds only "update" when no newer version exists.
        return checkResult;
    }
}
