package com.lorvotix.cloud.extension;

import io.swagger.v3.oas.annotations.Hidden;
import lombok.Data;

/**
 * 当前登录用户信息
 */
@Hidden
@Data
public class User {

    /**
     * 当前登录用户id
     */
    private Long loginUserId;

    /**
     * 当前登录用户姓名
     */
    private String loginUserName;

}
