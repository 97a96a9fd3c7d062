/*
 * A JPA entity that stores one row in SYS_LOGOUTS for each account logout or cancellation, holding
 * the user, the login type and account, the operator, the time and an optional remark. Lombok
 * generates the accessors, equals/hashCode and both constructors, Jackson annotations fix the JSON
 * form, and Swagger annotations document it.
 */
package com.lorvotix.cloud.admin.entity;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.datatype.jsr310.deser.LocalDateTimeDeserializer;
import com.fasterxml.jackson.datatype.jsr310.ser.LocalDateTimeSerializer;
import com.lorvotix.cloud.common.annotation.serializer.LongJsonDeserializer;
import com.lorvotix.cloud.common.annotation.serializer.LongJsonSerializer;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.time.LocalDateTime;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.hibernate.validator.constraints.Length;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Entity
@Table(name = "SYS_LOGOUTS")
@Schema(name = "系统账号注销信息")
public class SysLogouts implements Serializable {
    private static final long serialVersionUID = 6944834370793859536L;

    /**
     * The id has no generation strategy, so the caller must set it before persisting; it starts as
     * null.
     */
    @Id
    @Column(name = "LOGOUT_ID", nullable = false)
    @JsonDeserialize(using = LongJsonDeserializer.class)
    @JsonSerialize(using = LongJsonSerializer.class)
    @Schema(name = "主键ID", required = true)
    private Long logoutId = null;

    /**
     * The user id is read and written through the same project Long serializer pair as the primary
     * key.
     */
    @Column(name = "USER_ID", nullable = false)
    @JsonDeserialize(using = LongJsonDeserializer.class)
    @JsonSerialize(using = LongJsonSerializer.class)
    @Schema(name = "用户ID", required = true)
    private Long userId = null;

    /**
     * The non-null string columns default to empty text, so a no-args instance can be saved
     * without setting them.
     */
    @Column(name = "LOGIN_TYPE", nullable = false)
    @Schema(name = "登录类型", required = true)
    private String loginType = "";

    @Column(name = "LOGIN_ACCOUNT", nullable = false)
    @Schema(name = "登录账号", required = true)
    private String loginAccount = "";

    @Column(name = "OPER_NAME", nullable = false)
    @Schema(name = "操作人员", required = true)
    private String operName = "";

    /**
     * The JSON text is second precision with no zone, and both directions use the same pattern.
     */
    @Column(name = "OPER_TIME", nullable = false)
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonDeserialize(using = LocalDateTimeDeserializer.class)
    @JsonSerialize(using = LocalDateTimeSerializer.class)
    @Schema(name = "操作时间", required = true)
    private LocalDateTime operTime = null;

    /**
     * The 200-character limit is checked only when bean validation runs, and null passes it.
     */
    @Column(name = "REMARK")
    @Length(max = 200, message = "备注信息长度超出限制")
    @Schema(name = "备注", maxLength = 200)
    private String remark = "";
}
