package com.lorvotix.cloud.common.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.List;

/**
 * 令牌
 *
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class Claims implements Serializable {

    /**
     * 令牌Id
     */
    private Long jti = null;

    /**
     * 签发时间
     */
    private Long iat = null;

    /**
     * 过期时间
     */
    private Long exp = null;

    /**
     * 用户Id
     */
    private Long userId = null;

    /**
     * 用户名称
     */
    private String userName = "";

    /**
     * Token角色
     */
    private List<String> userRoles = null;

    /**
     * 自定义字段
     */
    private String extras = "";
}
