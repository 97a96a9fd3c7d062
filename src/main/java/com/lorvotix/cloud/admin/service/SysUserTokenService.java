package com.lorvotix.cloud.admin.service;

import com.lorvotix.cloud.admin.entity.SysUserToken;
import com.lorvotix.cloud.common.utils.QueryResult;
import com.lorvotix.cloud.service.base.BaseService;

import java.util.List;
import java.util.Map;

/**
 * Access and refresh token service over SysUserToken. insertUserToken stores a token pair per
 * user, and either token can find the pair. This interface deletes only by access token. The paged
 * and per-user listings return untyped maps.
 */
public interface SysUserTokenService extends BaseService<SysUserToken> {
    /**
     * 分页查询用户令牌
     *
     * @param pageNum  页码
     * @param pageSize 每页条数
     * @param deviceType 设备类型
     * @return
     */
    QueryResult<Map<String, Object>> queryUserTokenResult(int pageNum, int pageSize, String deviceType);

    /**
     * 查询用户令牌列表
     *
     * @param userId 用户id
     * @return
     */
    List<Map<String, Object>> listUserToken(Long userId);

    /**
     * 查询用户令牌
     *
     * @param accessToken 访问令牌
     * @return
     */
    SysUserToken findByAccessToken(String accessToken);

    /**
     * 查询用户令牌
     *
     * @param refreshToken 刷新令牌
     * @return
     */
    SysUserToken findByRefreshToken(String refreshToken);

    /**
     * 删除用户令牌
     *
     * @param accessToken 访问令牌
     */
    void deleteByAccessToken(String accessToken);

    /**
     * 添加用户令牌
     *
     * @param userId       用户id
     * @param accessToken  访问令牌
     * @param refreshToken 刷新令牌
     */
    void insertUserToken(Long userId, String accessToken, String refreshToken);
}
