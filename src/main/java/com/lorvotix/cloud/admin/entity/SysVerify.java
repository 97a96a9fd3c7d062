/*
 * Maps one row of sys_verify for JPA and Jackson. Each row holds a verification type, the
 * information it applies to, a code and the time the code was created. Lombok generates the
 * accessors and constructors. The two hand-written setters replace Lombok's, so verifyId and
 * createTime keep their custom deserializers on the setter. No Bean Validation constraints are
 * declared on this class, so empty type, info or code strings are not rejected by annotations
 * here.
 */
package com.lorvotix.cloud.admin.entity;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.datatype.jsr310.deser.LocalDateTimeDeserializer;
import com.fasterxml.jackson.datatype.jsr310.ser.LocalDateTimeSerializer;
import com.lorvotix.cloud.common.annotation.serializer.LongJsonDeserializer;
import com.lorvotix.cloud.common.annotation.serializer.LongJsonSerializer;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.io.Serializable;
import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 验证信息
 *
 * @TableName sys_verify
 */
@Entity
@Table(name = "sys_verify")
@Data
@AllArgsConstructor
@NoArgsConstructor
public class SysVerify implements Serializable {
    /**
     * 主键
     */
    @Id
    @Column(name = "verify_id", nullable = false)
    @JsonDeserialize(using = LongJsonDeserializer.class)
    @JsonSerialize(using = LongJsonSerializer.class)
    private Long verifyId = null;

    /**
     * 验证类型
     */
    @Column(name = "verify_type", nullable = false)
    private String verifyType = "";

    /**
     * 验证信息
     */
    @Column(name = "verify_info", nullable = false)
    private String verifyInfo = "";

    /**
     * 验证码
     */
    @Column(name = "verify_code", nullable = false)
    private String verifyCode = "";

    /**
     * 验证码创建时间
     */
    @Column(name = "create_time", nullable = false)
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonDeserialize(using = LocalDateTimeDeserializer.class)
    @JsonSerialize(using = LocalDateTimeSerializer.class)
    private LocalDateTime createTime = null;

    /**
     * Because this setter is written by hand, Lombok does not generate one. The annotation keeps
     * LongJsonDeserializer for ids read from JSON.
     */
    @JsonDeserialize(using = LongJsonDeserializer.class)
    public void setVerifyId(final Long verifyId) {
        this.verifyId = verifyId;
    }

    /**
     * Input text must match the year-month-day hour:minute:second pattern. Output uses the field's
     * LocalDateTimeSerializer with that same pattern.
     */
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonDeserialize(using = LocalDateTimeDeserializer.class)
    public void setCreateTime(final LocalDateTime createTime) {
        this.createTime = createTime;
    }
}
