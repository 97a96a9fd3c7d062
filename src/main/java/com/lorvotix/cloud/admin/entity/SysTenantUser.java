/*
 * JPA entity for one row of sys_tenant_user, which links a tenant id to a user id and carries a
 * user name and account, a bind status and time, a manager flag and create/modify audit columns.
 * Lombok generates the accessors, equals/hashCode, toString and both constructors. The all-args
 * constructor takes the fields in declaration order, so reordering the fields changes its
 * signature. Long ids go through the project's Long JSON serializers, and timestamps go through
 * the java.time serializers with a yyyy-MM-dd HH:mm:ss pattern.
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
 * 租户用户
 */
@Data
@Entity
@Table(name = "sys_tenant_user")
@NoArgsConstructor
@AllArgsConstructor
public class SysTenantUser implements Serializable {

    /**
     * No generator is declared, so the caller must assign the id before persisting; the default
     * stays null.
     */
    @Id
    @Column(name = "id", nullable = false)
    @JsonDeserialize(using = LongJsonDeserializer.class)
    @JsonSerialize(using = LongJsonSerializer.class)
    private Long id = null;

    @Column(name = "tenant_id", nullable = false)
    @JsonDeserialize(using = LongJsonDeserializer.class)
    @JsonSerialize(using = LongJsonSerializer.class)
    private Long tenantId = null;

    @Column(name = "user_id", nullable = false)
    @JsonDeserialize(using = LongJsonDeserializer.class)
    @JsonSerialize(using = LongJsonSerializer.class)
    private Long userId = null;

    @Column(name = "user_name")
    private String userName = "";

    @Column(name = "user_account")
    private String userAccount = "";

    /**
     * The column is declared not null but the field defaults to an empty string, so an unset
     * status still satisfies the column constraint.
     */
    @Column(name = "bind_status", nullable = false)
    private String bindStatus = "";

    @Column(name = "bind_time")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonDeserialize(using = LocalDateTimeDeserializer.class)
    @JsonSerialize(using = LocalDateTimeSerializer.class)
    private LocalDateTime bindTime = null;

    /**
     * A string flag that defaults to "0", not a boolean.
     */
    @Column(name = "is_manager")
    private String isManager = "0";

    /**
     * A required audit column that defaults to null, so it must be set before the row is inserted.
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

    /**
     * The modify columns are nullable, so a row may be written with them left null.
     */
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
