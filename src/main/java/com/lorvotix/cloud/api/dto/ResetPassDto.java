/*
 * Describes a password reset request in which the reset type, account, captcha, new password and
 * its confirmation are all required. Unlike registration, the captcha is mandatory here, and there
 * are no mobile or SMS fields.
 */
package com.lorvotix.cloud.api.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotEmpty;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

/**
 * Each field starts empty under the no-argument constructor, so a request that leaves out any of
 * the five fails validation. The constraints apply only when validation is triggered on the
 * object.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Schema(name = "密码重置请求参数")
public class ResetPassDto implements Serializable {

    /**
     * 重置方式
     */
    @NotEmpty(message = "重置方式不能为空")
    @Schema(description = "重置方式",requiredMode = Schema.RequiredMode.REQUIRED)
    private String resetType = "";

    /**
     * 重置账号
     */
    @NotEmpty(message = "重置账号不能为空")
    @Schema(description = "重置账号",requiredMode = Schema.RequiredMode.REQUIRED)
    private String username = "";

    /**
     * 验证码
     */
    @NotEmpty(message = "验证码不能为空")
    @Schema(description = "验证码",requiredMode = Schema.RequiredMode.REQUIRED)
    private String captcha = "";

    /**
     * 重置密码
     */
    @NotEmpty(message = "重置密码不能为空")
    @Schema(description = "重置密码",requiredMode = Schema.RequiredMode.REQUIRED)
    private String password = "";

    /**
     * 确认密码
     */
    @NotEmpty(message = "确认密码不能为空")
    @Schema(description = "确认密码",requiredMode = Schema.RequiredMode.REQUIRED)
    private String password2 = "";

}
