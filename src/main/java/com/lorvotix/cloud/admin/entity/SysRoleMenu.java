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
 * 角色菜单关联
 *
 * @TableName sys_role_menu
 */
@Data
@Entity
@Table(name = "sys_role_menu")
@NoArgsConstructor
@AllArgsConstructor
public class SysRoleMenu implements Serializable {
    /**
     * 主键
     */
    @Id
    @Column(name = "id", nullable = false)
    @JsonDeserialize(using = LongJsonDeserializer.class)
    @JsonSerialize(using = LongJsonSerializer.class)
    private Long id = null;

    /**
     * 角色ID
     */
    @Column(name = "role_id", nullable = false)
    @JsonDeserialize(using = LongJsonDeserializer.class)
    @JsonSerialize(using = LongJsonSerializer.class)
    private Long roleId = null;

    /**
     * 菜单ID
     */
    @Column(name = "menu_id", nullable = false)
    @JsonDeserialize(using = LongJsonDeserializer.class)
    @JsonSerialize(using = LongJsonSerializer.class)
    private Long menuId = null;

    /**
     * 平台标识
     */
    @Column(name = "guid", nullable = false)
    private String guid = "";
}
