/*
 * Maps one row of sys_params for JPA persistence, Jackson JSON and Bean Validation. Each row holds
 * a parameter type, name, key and value, a remark, a guid, an order number and creator and
 * modifier audit fields. Lombok generates the getters, constructors and the remaining setters. The
 * hand-written setters replace Lombok's for the id, audit users and timestamps, so that Jackson
 * finds the same custom deserializers on the setter as on the field. A new instance starts with
 * empty strings and null numbers, so it fails the @NotEmpty and @NotNull checks until the required
 * fields are filled.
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
import jakarta.validation.constraints.Max;
import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.NotNull;

import java.io.Serializable;
import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.hibernate.validator.constraints.Length;

/**
 * 系统参数
 *
 * @TableName sys_params
 */
@Entity
@Table(name = "sys_params")
@Data
@AllArgsConstructor
@NoArgsConstructor
public class SysParams implements Serializable {
    /**
     * 主键id
     */
    @Id
    @Column(name = "param_id", nullable = false)
    @JsonDeserialize(using = LongJsonDeserializer.class)
    @JsonSerialize(using = LongJsonSerializer.class)
    private Long paramId = null;

    /**
     * 参数类型
     */
    @Column(name = "param_type", nullable = false)
    @NotEmpty(message = "参数类型不能为空")
    private String paramType = "";

    /**
     * 参数名称
     */
    @Column(name = "param_name", nullable = false)
    @NotEmpty(message = "参数名称不能为空")
    @Length(max = 100, message = "参数名称长度超出限制")
    private String paramName = "";

    /**
     * 参数键名
     */
    @Column(name = "param_key", nullable = false)
    @NotEmpty(message = "参数键名不能为空")
    @Length(max = 100, message = "参数键名长度超出限制")
    private String paramKey = "";

    /**
     * 参数键值
     */
    @Column(name = "param_value", nullable = false)
    @NotEmpty(message = "参数键值不能为空")
    @Length(max = 200, message = "参数键值长度超出限制")
    private String paramValue = "";

    /**
     * 备注
     */
    @Column(name = "remark")
    @Length(max = 200, message = "备注长度超出限制")
    private String remark = "";

    /**
     * guid
     */
    @Column(name = "guid")
    private String guid = "";

    /**
     * 排序编号
     */
    @Column(name = "order_no", nullable = false)
    @NotNull(message = "排序编号不能为空")
    @Min(message = "排序编号请输入1~9999之间的整数", value = 1)
    @Max(message = "排序编号请输入1~9999之间的整数", value = 9999)
    private Integer orderNo = null;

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

    @JsonDeserialize(using = LongJsonDeserializer.class)
    public void setParamId(final Long paramId) {
        // The id is stored as given with no check, so a null is accepted here even though param_id
        // is declared nullable = false.
        this.paramId = paramId;
    }

    /**
     * With this pattern the jsr310 deserializer parses text as year-month-day followed by 24-hour
     * time with seconds. Text in any other layout fails to parse.
     */
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonDeserialize(using = LocalDateTimeDeserializer.class)
    public void setCreateTime(final LocalDateTime createTime) {
        // The value is stored unchecked. The create_time column is declared nullable = false, so
        // it must be set before the row is persisted.
        this.createTime = createTime;
    }

    /**
     * Parsing works the same way as for createTime. The modify_time column allows null, so a row
     * that is never modified can leave this unset.
     */
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonDeserialize(using = LocalDateTimeDeserializer.class)
    public void setModifyTime(final LocalDateTime modifyTime) {
        this.modifyTime = modifyTime;
    }

    /**
     * Input for the creator id goes through LongJsonDeserializer. Output still uses
     * LongJsonSerializer from the field annotation.
     */
    @JsonDeserialize(using = LongJsonDeserializer.class)
    public void setCreateUser(final Long createUser) {
        this.createUser = createUser;
    }

    /**
     * The modifier id is handled the same way as createUser, except that modify_user is declared
     * nullable.
     */
    @JsonDeserialize(using = LongJsonDeserializer.class)
    public void setModifyUser(final Long modifyUser) {
        this.modifyUser = modifyUser;
    }
}
