package com.lorvotix.cloud.common.utils;

import com.lorvotix.cloud.common.model.LoginUser;

import jakarta.servlet.http.HttpServletRequest;

/**
 * 安全服务工具类
 */
public class SecurityUtil {

    /**
     * The signed-in user that JwtAuthenticationFilter put on the request as "CURRENT_USER"; null
     * outside a request or on a public path.
     */
    public static LoginUser getLoginUser() {
        HttpServletRequest request = ServletUtil.getRequest();
        return request == null ? null : (LoginUser) request.getAttribute("CURRENT_USER");
    }
}
