/*
 * Maps one row of sys_tenant_info to a JPA entity also carried as JSON. Besides name and status,
 * it holds an expiry time and a user-count limit. Lombok provides accessors, equals over every
 * field, and a constructor taking all fields in declaration order. Defaults such as "" and null
 * apply only through the no-args constructor, which Jackson uses when it reads a body.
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
import jakarta.validation.constraints.NotNull;

import java.io.Serializable;
import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 租户信息
 */
@Data
@Entity
@Table(name = "sys_tenant_info")
@NoArgsConstructor
@AllArgsConstructor
public class SysTenantInfo implements Serializable {

    @Id
    @Column(name = "id", nullable = false)
    @JsonDeserialize(using = LongJsonDeserializer.class)
    @JsonSerialize(using = LongJsonSerializer.class)
    private Long id = null;

    @Column(name = "name")
    private String name = "";

    @Column(name = "serial_number")
    private String serialNumber = "";

    @Column(name = "type")
    private String type = "";

    /**
     * The column is declared non-nullable but has no validation constraint. A fresh instance
     * starts as "" rather than null.
     */
    @Column(name = "status", nullable = false)
    private String status = "";

    @Column(name = "order_no")
    private Integer orderNo = null;

    @NotNull(message = "到期时间不能为空")
    @Column(name = "expire_time", nullable = false)
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonDeserialize(using = LocalDateTimeDeserializer.class)
    @JsonSerialize(using = LocalDateTimeSerializer.class)
    private LocalDateTime expireTime = null;

    /**
     * Both the validation constraint and the column mapping reject null, but neither sets a lower
     * or upper bound on the number.
     */
    @NotNull(message = "人员数量上限不能为空")
    @Column(name = "user_num_limit", nullable = false)
    private Integer userNumLimit = null;

    /**
     * Non-nullable in the mapping yet initialized to null, so it is filled in before an insert.
     */
    @Column(name = "create_user", nullable = false)
    @JsonDeserialize(using = LongJsonDeserializer.class)
    @JsonSerialize(using = LongJsonSerializer.class)
    private Long createUser = null;

    @Column(name = "create_time", nullable = false)
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonDeserialize(using = LocalDateTimeDeserializer.class)
    @JsonSerialize(using = LocalDateTimeSerializer.class)
    private LocalDateTime createTime = null;

    @Column(name = "modify_user")
    @JsonDeserialize(using = LongJsonDeserializer.class)
    @JsonSerialize(using = LongJsonSerializer.class)
    private Long modifyUser = null;

    @Column(name = "modify_time")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonDeserialize(using = LocalDateTimeDeserializer.class)
    @JsonSerialize(using = LocalDateTimeSerializer.class)
    private LocalDateTime modifyTime = null;
}
