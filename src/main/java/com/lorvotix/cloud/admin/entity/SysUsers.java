/*
 * JPA entity for the SYS_USERS table, combining persisted account columns with @Transient fields
 * that travel only in memory and in JSON, such as login account, password confirmation, role and
 * department IDs. Lombok generates accessors and both constructors; the four setters written by
 * hand take the place of the ones Lombok would generate. Jackson annotations on the fields and
 * setters control how the ID and timestamps are converted, and @ExcelProperty indexes 0 to 3 fix
 * the spreadsheet column order.
 */
package com.lorvotix.cloud.admin.entity;

import com.alibaba.excel.annotation.ExcelProperty;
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
import java.util.List;
import java.util.Map;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;
import jakarta.persistence.Transient;
import jakarta.validation.constraints.NotEmpty;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * <p> 系统用户账户信息表</p>
 */
@Data
@Entity
@Table(name = "SYS_USERS")
@Schema(name = "系统用户账户信息")
@NoArgsConstructor
@AllArgsConstructor
public class SysUsers implements Serializable {

    /**
     * Changing this value makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 3205348626676688839L;

    /**
     * Primary key; the custom Long serializer and deserializer here are repeated on setUserId so
     * that Jackson also applies them when it writes through the setter.
     */
    @Id
    @Column(name = "USER_ID", nullable = false)
    @JsonDeserialize(using = LongJsonDeserializer.class)
    @JsonSerialize(using = LongJsonSerializer.class)
    @Schema(name = "用户ID", required = true)
    private Long userId = null;

    /**
     * Excel column 0; userName, loginAccount (1), pwd (2) and createTime (3) must keep distinct
     * indexes or the columns collide.
     */
    @Column(name = "USER_NAME", nullable = false)
    @Schema(name = "用户名称", required = true)
    @ExcelProperty(value = "用户名称", index = 0)
    private String userName = "";

    @Column(name = "PWD", nullable = false)
    @NotEmpty(message = "密码不能为空")
    @Schema(name = "账号密码", required = true)
    @ExcelProperty(value = "账号密码", index = 2)
    private String pwd = "";

    /**
     * hidden only removes this field from the API schema; JSON serialization still includes it.
     */
    @Column(name = "SALT", nullable = false)
    @Schema(name = "加密盐值", hidden = true)
    private String salt = "";

    /**
     * Holds "T" for enabled or "F" for disabled, and defaults to "T", so a new account starts
     * enabled.
     */
    @Column(name = "ENABLE", nullable = false)
    @Schema(name = "账户状态{T:启用；F:禁用}", required = true)
    private String enable = "T";

    /**
     * Serialized as 24-hour "yyyy-MM-dd HH:mm:ss" text; the same pattern is repeated on the setter
     * for deserialization.
     */
    @Column(name = "CREATE_TIME", nullable = false)
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonDeserialize(using = LocalDateTimeDeserializer.class)
    @JsonSerialize(using = LocalDateTimeSerializer.class)
    @Schema(name = "注册时间", required = true)
    @ExcelProperty(value = "注册时间", index = 3)
    private LocalDateTime createTime = null;

    /**
     * READ_ONLY affects only the schema documentation; setModifyTime still accepts a value from
     * JSON.
     */
    @Column(name = "MODIFY_TIME")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonDeserialize(using = LocalDateTimeDeserializer.class)
    @JsonSerialize(using = LocalDateTimeSerializer.class)
    @Schema(name = "修改时间", accessMode = Schema.AccessMode.READ_ONLY)
    private LocalDateTime modifyTime = null;

    @Column(name = "LAST_LOGIN_TIME")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonDeserialize(using = LocalDateTimeDeserializer.class)
    @JsonSerialize(using = LocalDateTimeSerializer.class)
    @Schema(name = "最后登录时间", accessMode = Schema.AccessMode.READ_ONLY)
    private LocalDateTime lastLoginTime = null;

    @Column(name = "LAST_LOGIN_TYPE")
    @Schema(name = "最后登录类型")
    private String lastLoginType = "";

    @Column(name = "LAST_LOGIN_ACCOUNT")
    @Schema(name = "最后登录账号")
    private String lastLoginAccount = "";

    /**
     * Starts at 0, but the boxed Integer type allows null if it is set explicitly.
     */
    @Column(name = "LOGIN_TIMES")
    @Schema(name = "登录次数")
    private Integer loginTimes = 0;

    /**
     * 登录账号
     */
    @Transient
    @Schema(name = "登录账号")
    @ExcelProperty(value = "登录账号", index = 1)
    private String loginAccount = "";

    /**
     * 密码确认
     */
    @Transient
    @Schema(name = "确认密码")
    private String pwdConfirm = "";

    /**
     * 原始密码
     */
    @Transient
    @Schema(name = "原始密码")
    private String oldPwd = "";

    /**
     * GUID
     */
    @Transient
    @Schema(name = "GUID")
    private String guid = "";

    /**
     * 角色ID
     */
    @Transient
    @Schema(name = "角色ID")
    private String roleId = "";
    /**
     * 机构ID
     */
    @Transient
    @Schema(name = "机构ID")
    private String deptId = "";

    /**
     * Not a column; filled and read only by code outside the persistence mapping.
     */
    @Transient
    private List<SysUserLogin> accounts = null;

    /**
     * 用户拥有的角色
     */
    @Transient
    private List<Map<String, Object>> roles = null;

    /**
     * Because this setter exists, Lombok does not generate its own, so this annotation is what
     * gives deserialization through the setter the custom Long handling.
     */
    @JsonDeserialize(using = LongJsonDeserializer.class)
    public void setUserId(Long userId) {
        this.userId = userId;
    }

    /**
     * The setters for the three timestamps repeat the field's pattern and deserializer so that
     * JSON input written through the setter uses the same format.
     */
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonDeserialize(using = LocalDateTimeDeserializer.class)
    public void setCreateTime(LocalDateTime createTime) {
        this.createTime = createTime;
    }

    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonDeserialize(using = LocalDateTimeDeserializer.class)
    public void setModifyTime(LocalDateTime modifyTime) {
        this.modifyTime = modifyTime;
    }

    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonDeserialize(using = LocalDateTimeDeserializer.class)
    public void setLastLoginTime(LocalDateTime lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }
}
