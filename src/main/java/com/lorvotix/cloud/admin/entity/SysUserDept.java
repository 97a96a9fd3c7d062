/*
 * JPA entity for one row of sys_user_dept, which links a user id to a department id under a guid
 * string. Lombok generates the accessors, equals/hashCode, toString and both constructors. Ids go
 * through the project's Long JSON serializers. The id has no generator, so the caller assigns it
 * before persisting.
 */
package com.lorvotix.cloud.admin.entity;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.lorvotix.cloud.common.annotation.serializer.LongJsonDeserializer;
import com.lorvotix.cloud.common.annotation.serializer.LongJsonSerializer;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 用户部门关联
 *
 * @TableName sys_user_dept
 */
@Data
@Entity
@Table(name = "sys_user_dept")
@NoArgsConstructor
@AllArgsConstructor
public class SysUserDept implements Serializable {
    /**
     * 主键
     */
    @Id
    @Column(name = "id", nullable = false)
    @JsonDeserialize(using = LongJsonDeserializer.class)
    @JsonSerialize(using = LongJsonSerializer.class)
    private Long id = null;

    /**
     * 用户ID
     */
    @Column(name = "user_id", nullable = false)
    @JsonDeserialize(using = LongJsonDeserializer.class)
    @JsonSerialize(using = LongJsonSerializer.class)
    private Long userId = null;

    /**
     * A required column that defaults to null. The all-args constructor takes its arguments in
     * field order (id, userId, deptId, guid), so moving this field changes that order.
     */
    @Column(name = "dept_id", nullable = false)
    @JsonDeserialize(using = LongJsonDeserializer.class)
    @JsonSerialize(using = LongJsonSerializer.class)
    private Long deptId = null;

    /**
     * 平台标识
     */
    @Column(name = "guid", nullable = false)
    private String guid = "";
}
