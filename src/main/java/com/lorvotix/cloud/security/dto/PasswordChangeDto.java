/*
 * Request body for changing the signed-in user's password: the client sends three required
 * password strings, and the controller fills in userId.
 */
package com.lorvotix.cloud.security.dto;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.lorvotix.cloud.common.annotation.serializer.LongJsonDeserializer;
import com.lorvotix.cloud.common.annotation.serializer.LongJsonSerializer;

import jakarta.validation.constraints.NotEmpty;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 修改密码请求参数(各密码为SM2密文)
 */
@AllArgsConstructor
@NoArgsConstructor
@Data
public class PasswordChangeDto implements Serializable {

    /**
     * 当前登录用户ID(由控制器从登录用户填入)
     */
    @JsonDeserialize(using = LongJsonDeserializer.class)
    @JsonSerialize(using = LongJsonSerializer.class)
    private Long userId = null;

    @NotEmpty(message = "原密码不能为空")
    private String oldPassword = "";

    @NotEmpty(message = "新密码不能为空")
    private String newPassword = "";

    /**
     * Only non-emptiness is checked here; nothing in this class compares this field with
     * newPassword.
     */
    @NotEmpty(message = "确认密码不能为空")
    private String confirmPassword = "";
}
