/*
 * Stores and looks up users' login tokens, keeping one row per user and device type.
 * insertUserToken reads device type, operating system and browser from the current request's
 * User-Agent, then reuses the id of an existing row with the same device type, so a new login on
 * that kind of device replaces the old token. Access-token lookups are cached in
 * system_token_cache under "token_" plus the token, and both deletion paths build that same key,
 * so the three must stay in step. Paging, per-user listing and refresh-token lookup go straight to
 * the DAO.
 */
package com.lorvotix.cloud.admin.service.impl;

import com.lorvotix.cloud.admin.entity.SysUserToken;
import com.lorvotix.cloud.admin.repository.SysUserTokenDao;
import com.lorvotix.cloud.admin.service.SysUserTokenService;
import com.lorvotix.cloud.common.enums.ResultCode;
import com.lorvotix.cloud.common.exception.ServiceException;
import com.lorvotix.cloud.common.utils.IdWorker;
import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.common.utils.ServletUtil;
import com.lorvotix.cloud.common.utils.StringsUtil;
import com.lorvotix.cloud.common.utils.cache.EhCacheUtil;
import com.lorvotix.cloud.service.base.impl.BaseServiceImpl;

import eu.bitwalker.useragentutils.Browser;
import eu.bitwalker.useragentutils.DeviceType;
import eu.bitwalker.useragentutils.OperatingSystem;
import eu.bitwalker.useragentutils.UserAgent;

import jakarta.annotation.Resource;
import jakarta.servlet.http.HttpServletRequest;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;

@Service("SysUserTokenService")
public class SysUserTokenServiceImpl extends BaseServiceImpl<SysUserToken> implements SysUserTokenService {
    @Resource(name = "SysUserTokenDao")
    private SysUserTokenDao sysUserTokenDao;

    /**
     * 分页查询所有用户Token信息
     *
     * @param start
     * @param limit
     * @param deviceType
     * @return
     */
    @Override
    public QueryResult<Map<String, Object>> queryUserTokenResult(int start, int limit, String deviceType) {
        // Rows come back as column-name maps, not entities, and deviceType is handed to the DAO
        // unchanged.
        return sysUserTokenDao.queryUserTokenResult(start, limit, deviceType);
    }

    /**
     * 根据用户ID查询所有Token信息
     *
     * @param userId
     * @return
     */
    @Override
    public List<Map<String, Object>> listUserToken(Long userId) {
        // insertUserToken also uses this list and relies on each map carrying "id" and
        // "device_type" keys.
        return sysUserTokenDao.listUserToken(userId);
    }

    /**
     * 根据AccessToken查询用户Token信息
     *
     * @param accessToken
     * @return
     */
    @Cacheable(value = "system_token_cache", key = "'token_'+#accessToken", unless = "#result == null")
    @Override
    public SysUserToken findByAccessToken(String accessToken) {
        // Null results are not cached, so an unknown token goes back to the database on every
        // call. A token replaced through insertUserToken or a refresh is evicted there, and
        // deleteByAccessToken evicts on logout.
        return sysUserTokenDao.findByAccessToken(accessToken);
    }

    /**
     * 根据RefreshToken查询用户Token信息
     *
     * @param refreshToken
     * @return
     */
    @Override
    public SysUserToken findByRefreshToken(String refreshToken) {
        // Not cached, unlike the access-token lookup, so each refresh reads the database.
        return sysUserTokenDao.findByRefreshToken(refreshToken);
    }

    /**
     * 根据AccessToken删除用户Token信息
     *
     * @param accessToken
     */
    @CacheEvict(value = "system_token_cache", key = "'token_'+#accessToken")
    @Override
    public void deleteByAccessToken(final String accessToken) {
        // Spring evicts after the method returns by default, so if the DAO delete throws, the
        // cached entry stays.
        sysUserTokenDao.deleteByAccessToken(accessToken);
    }

    /**
     * 保存登录用户Token信息
     *
     * @param userId
     * @param accessToken
     * @param refreshToken
     */
    @Override
    public void insertUserToken(Long userId, String accessToken, String refreshToken) {
        // A null user id or an empty token fails here, before any request parsing or database
        // access.
        if (userId == null || StringsUtil.isEmpty(accessToken) || StringsUtil.isEmpty(refreshToken)) {
            throw new ServiceException(ResultCode.PARAM_IS_INVALID);
        }
        SysUserToken sysUserToken = new SysUserToken();
        // A fresh id is set first and is overwritten below when a row of the same device type
        // already exists.
        sysUserToken.setId(IdWorker.getInstance().nextId());
        sysUserToken.setUserId(userId);
        sysUserToken.setAccessToken(accessToken);
        sysUserToken.setRefreshToken(refreshToken);
        sysUserToken.setCreateTime(LocalDateTime.now());
        HttpServletRequest request = ServletUtil.getRequest();
        UserAgent userAgent = UserAgent.parseUserAgentString(request.getHeader("User-Agent"));
        OperatingSystem operatingSystem = userAgent.getOperatingSystem();
        Browser browser = userAgent.getBrowser();
        // The device type comes from the operating system, not the browser, so the same browser on
        // a phone OS and on a desktop OS gives different types.
        DeviceType deviceType = operatingSystem.getDeviceType();
        sysUserToken.setDeviceType(deviceType.getName());
        String system = operatingSystem.getName();
        sysUserToken.setDeviceSystem(system);
        String deviceName = browser.getName();
        sysUserToken.setDeviceName(deviceName);
        List<Map<String, Object>> userTokenList = sysUserTokenDao.listUserToken(userId);
        for (Map<String, Object> userToken : userTokenList) {
            // Matching uses the type name only. With existing phone and computer rows, a new
            // computer login takes the computer row's id and leaves the phone row alone. An "id"
            // missing from the map becomes "null" and fails in parseLong.
            if (deviceType.getName().equals(userToken.get("device_type"))) {
                // 相同终端设备只允许拥有一条Token, 若数据库已存在指定终端类型Token记录, 则更新操作
                sysUserToken.setId(Long.parseLong(String.valueOf(userToken.get("id"))));
                // 被替换的旧访问令牌从缓存中移除
                SysUserToken oldToken = sysUserTokenDao.findByPk(SysUserToken.class, sysUserToken.getId());
                // The old row must be read before the update below. After the update it holds the
                // new access token, and the old cache key could no longer be built.
                if (oldToken != null) {
                    EhCacheUtil.deleteCacheValue("system_token_cache", "token_" + oldToken.getAccessToken());
                }
                // Stops at the first matching row. The update below runs whether the id is fresh
                // or reused.
                break;
            }
        }
        // 更新用户Token记录
        sysUserTokenDao.update(sysUserToken);
    }
}
