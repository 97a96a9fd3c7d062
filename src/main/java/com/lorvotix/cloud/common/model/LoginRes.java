/*
 * Token pair returned after login, with the access token's lifetime in seconds; that lifetime
 * stays null until set.
 */
package com.lorvotix.cloud.common.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

/**
 * 登录返回的令牌
 *
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class LoginRes implements Serializable {

    private String accessToken = "";

    /**
     * 访问令牌的过期时间（秒）
     */
    private Long expiresIn = null;

    private String refreshToken = "";
}
