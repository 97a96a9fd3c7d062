/*
 * Declares the security operations the API layer offers: login and token refresh return a
 * LoginRes, while registration, password reset and logout return nothing.
 */
package com.lorvotix.cloud.api.service;

import com.lorvotix.cloud.api.dto.LoginDto;
import com.lorvotix.cloud.api.dto.RegisterDto;
import com.lorvotix.cloud.api.dto.ResetPassDto;
import com.lorvotix.cloud.common.model.LoginRes;

/**
 * 安全业务处理
 */
public interface SecurityService {

    LoginRes login(LoginDto loginDto);

    void register(RegisterDto registerDto);

    void resetPassword(ResetPassDto resetPassDto);

    void logout(String token);

    LoginRes refreshToken(String refreshToken);
}
