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
import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.NotNull;

import java.io.Serializable;
import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 角色信息
 *
 * @TableName sys_roles
 */
@Data
@Entity
@Table(name = "sys_roles")
@NoArgsConstructor
@AllArgsConstructor
public class SysRoles implements Serializable {
    /**
     * 角色ID
     */
    @Id
    @Column(name = "role_id", nullable = false)
    @JsonDeserialize(using = LongJsonDeserializer.class)
    @JsonSerialize(using = LongJsonSerializer.class)
    private Long roleId = null;

    /**
     * 角色类型{0:部门角色；1:共享角色；2:内置角色}
     */
    @Column(name = "role_type", nullable = false)
    private String roleType = "";

    /**
     * 角色名称
     */
    @Column(name = "role_name", nullable = false)
    @NotEmpty(message = "角色名称不能为空")
    private String roleName = "";

    /**
     * 角色编码
     */
    @Column(name = "role_code", nullable = false)
    @NotEmpty(message = "角色编码不能为空")
    private String roleCode = "";

    /**
     * 角色描述
     */
    @Column(name = "summary")
    private String summary = "";

    /**
     * 排序编号
     */
    @Column(name = "order_no", nullable = false)
    @NotNull(message = "排序编号不能为空")
    private Integer orderNo = null;

    /**
     * 所属部门ID
     */
    @Column(name = "dept_id")
    @JsonDeserialize(using = LongJsonDeserializer.class)
    @JsonSerialize(using = LongJsonSerializer.class)
    private Long deptId = null;

    /**
     * 平台标识
     */
    @Column(name = "guid", nullable = false)
    private String guid = "";

    /**
     * 创建人
     */
    @Column(name = "create_user", nullable = false)
    @JsonDeserialize(using = LongJsonDeserializer.class)
    @JsonSerialize(using = LongJsonSerializer.class)
    private Long createUser = null;

    /**
     * 创建时间
     */
    @Column(name = "create_time", nullable = false)
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonDeserialize(using = LocalDateTimeDeserializer.class)
    @JsonSerialize(using = LocalDateTimeSerializer.class)
    private LocalDateTime createTime = null;

    /**
     * 修改人
     */
    @Column(name = "modify_user")
    @JsonDeserialize(using = LongJsonDeserializer.class)
    @JsonSerialize(using = LongJsonSerializer.class)
    private Long modifyUser = null;

    /**
     * 修改时间
     */
    @Column(name = "modify_time")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonDeserialize(using = LocalDateTimeDeserializer.class)
    @JsonSerialize(using = LocalDateTimeSerializer.class)
    private LocalDateTime modifyTime = null;
}
