/*
 * Carries the fields of a login request: the login type, source, account and password are
 * required, while the captcha, check key, mobile number and SMS code are optional. Bean Validation
 * checks the four required fields. The Swagger annotations only describe the request schema, so
 * the maxLength of 6 on captcha and smsCode is documentation and is not enforced.
 */
package com.lorvotix.cloud.api.dto;

import com.lorvotix.cloud.common.enums.UserLoginSource;
import com.lorvotix.cloud.common.enums.UserLoginType;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotEmpty;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Schema(name = "用户登录请求参数")
public class LoginDto implements Serializable {

    /**
     * 登录方式
     */
    @NotEmpty(message = "登录方式不能为空")
    @Schema(description = "登录方式",requiredMode = Schema.RequiredMode.REQUIRED)
    private String loginType = UserLoginType.USER_CODE.getValue();

    /**
     * 登录来源
     */
    @NotEmpty(message = "登录来源不能为空")
    @Schema(description = "登录来源",requiredMode = Schema.RequiredMode.REQUIRED)
    private String loginSource = UserLoginSource.WEB.getValue();

    /**
     * 登录账号
     */
    @NotEmpty(message = "登录账号不能为空")
    @Schema(description = "登录账号",requiredMode = Schema.RequiredMode.REQUIRED)
    private String username = "";

    /**
     * 登录密码
     */
    @NotEmpty(message = "登录密码不能为空")
    @Schema(description = "登录密码",requiredMode = Schema.RequiredMode.REQUIRED)
    private String password = "";

    /**
     * 验证码
     */
    @Schema(description = "随机随机码",maxLength=6,requiredMode = Schema.RequiredMode.AUTO)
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
    @Schema(description = "短信验证码",maxLength=6,requiredMode = Schema.RequiredMode.AUTO)
    private String smsCode = "";

}
