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
import jakarta.persistence.Transient;
import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.NotNull;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 部门信息
 *
 * @TableName sys_depts
 */
@Data
@Entity
@Table(name = "sys_depts")
@NoArgsConstructor
@AllArgsConstructor
public class SysDepts implements Serializable {
    /**
     * 部门ID
     */
    @Id
    @Column(name = "dept_id", nullable = false)
    @JsonDeserialize(using = LongJsonDeserializer.class)
    @JsonSerialize(using = LongJsonSerializer.class)
    private Long deptId = null;

    /**
     * 上级部门ID(-1为根部门)
     */
    @Column(name = "upper_id", nullable = false)
    @JsonDeserialize(using = LongJsonDeserializer.class)
    @JsonSerialize(using = LongJsonSerializer.class)
    private Long upperId = null;

    /**
     * 部门名称
     */
    @Column(name = "dept_name", nullable = false)
    @NotEmpty(message = "部门名称不能为空")
    private String deptName = "";

    /**
     * 部门编码
     */
    @Column(name = "dept_code", nullable = false)
    @NotEmpty(message = "部门编码不能为空")
    private String deptCode = "";

    /**
     * 内部编码(上级内部编码+本级编码)
     */
    @Column(name = "inner_code", nullable = false)
    private String innerCode = "";

    /**
     * 区域编码
     */
    @Column(name = "area_no")
    private String areaNo = "";

    /**
     * 排序编号
     */
    @Column(name = "order_no", nullable = false)
    @NotNull(message = "排序编号不能为空")
    private Integer orderNo = null;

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

    /**
     * 下级部门
     */
    @Transient
    private List<SysDepts> children = null;
}
