/*
 * Request body for binding an email to the signed-in user: the client sends email and captcha, and
 * the controller fills in userId.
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
 * 绑定电子邮箱请求参数
 */
@AllArgsConstructor
@NoArgsConstructor
@Data
public class EmailBindDto implements Serializable {

    /**
     * 当前登录用户ID(由控制器从登录用户填入)
     */
    @JsonDeserialize(using = LongJsonDeserializer.class)
    @JsonSerialize(using = LongJsonSerializer.class)
    private Long userId = null;

    @NotEmpty(message = "电子邮箱不能为空")
    private String email = "";

    /**
     * Sent together with the email; this class checks only that it is non-empty.
     */
    @NotEmpty(message = "验证码不能为空")
    private String captcha = "";
}
