/*
 * Maps one row of sys_role_res for JPA and Jackson. Each row links a role id to a resource id and
 * carries its own id and a guid. Lombok supplies the accessors and constructors. The three
 * hand-written setters replace Lombok's, so each Long id read from JSON passes through
 * LongJsonDeserializer on the setter as it does on the field.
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
 * 角色资源关联表
 *
 * @TableName sys_role_res
 */
@Entity
@Table(name = "sys_role_res")
@Data
@AllArgsConstructor
@NoArgsConstructor
public class SysRoleRes implements Serializable {
    /**
     * id
     */
    @Id
    @Column(name = "id", nullable = false)
    @JsonDeserialize(using = LongJsonDeserializer.class)
    @JsonSerialize(using = LongJsonSerializer.class)
    private Long id = null;

    /**
     * 角色主键
     */
    @Column(name = "role_id", nullable = false)
    @JsonDeserialize(using = LongJsonDeserializer.class)
    @JsonSerialize(using = LongJsonSerializer.class)
    private Long roleId = null;

    /**
     * 资源主键
     */
    @Column(name = "res_id", nullable = false)
    @JsonDeserialize(using = LongJsonDeserializer.class)
    @JsonSerialize(using = LongJsonSerializer.class)
    private Long resId = null;

    /**
     * guid
     */
    @Column(name = "guid", nullable = false)
    private String guid = "";

    /**
     * Lombok skips generating this setter because one already exists. The annotation matches the
     * field, so the row id is deserialized the same way on either path.
     */
    @JsonDeserialize(using = LongJsonDeserializer.class)
    public void setId(final Long id) {
        this.id = id;
    }

    /**
     * The role id is read through the same custom deserializer. Only the id fields get
     * hand-written setters; guid keeps the setter Lombok generates.
     */
    @JsonDeserialize(using = LongJsonDeserializer.class)
    public void setRoleId(final Long roleId) {
        this.roleId = roleId;
    }

    /**
     * The resource id is read the same way as roleId and stored unchecked.
     */
    @JsonDeserialize(using = LongJsonDeserializer.class)
    public void setResId(final Long resId) {
        this.resId = resId;
    }
}
