/*
 * Holds a registration request in which the type, username, password and a confirming password2
 * are required by Bean Validation. The captcha, check key, mobile and SMS code are optional and
 * carry no constraint. No annotation in this class compares password with password2.
 */
package com.lorvotix.cloud.api.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotEmpty;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Schema(name = "用户注册请求参数")
public class RegisterDto implements Serializable {

    /**
     * 注册方式
     */
    @NotEmpty(message = "注册方式不能为空")
    @Schema(description = "注册方式",requiredMode = Schema.RequiredMode.REQUIRED)
    private String registerType = "";

    /**
     * 用户名称
     */
    @NotEmpty(message = "用户名称不能为空")
    @Schema(description = "用户名称",requiredMode = Schema.RequiredMode.REQUIRED)
    private String username = "";

    /**
     * 账号密码
     */
    @NotEmpty(message = "账号密码不能为空")
    @Schema(description = "账号密码",requiredMode = Schema.RequiredMode.REQUIRED)
    private String password = "";

    /**
     * 确认密码
     */
    @NotEmpty(message = "确认密码不能为空")
    @Schema(description = "确认密码",requiredMode = Schema.RequiredMode.REQUIRED)
    private String password2 = "";

    /**
     * 验证码
     */
    @Schema(description = "随机验证码",requiredMode = Schema.RequiredMode.AUTO)
    private String captcha = "";

    /**
     * 校验Key
     */
    @Schema(description = "校验Key",requiredMode = Schema.RequiredMode.AUTO)
    private String checkKey = "";

    /**
     * 手机号码
     */
    @Schema(description = "手机号码",requiredMode = Schema.RequiredMode.AUTO)
    private String mobile = "";

    /**
     * 短信验证码
     */
    @Schema(description = "短信验证码",requiredMode = Schema.RequiredMode.AUTO)
    private String smsCode = "";

}
