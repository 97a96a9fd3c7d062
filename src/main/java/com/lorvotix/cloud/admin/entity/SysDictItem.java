/*
 * Maps one row of sys_dict_item, an entry under a dictionary identified by both dictId and
 * dictCode. JPA column mappings sit beside Bean Validation limits on text length and sort order,
 * and Jackson annotations control how IDs and timestamps are read and written.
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
import jakarta.validation.constraints.NotNull;

import java.io.Serializable;
import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.hibernate.validator.constraints.Length;

/**
 * Lombok supplies the accessors, equals, hashCode and toString, and both the no-argument
 * constructor that JPA needs and the all-fields constructor.
 */
@Data
@Entity
@Table(name = "sys_dict_item")
@NoArgsConstructor
@AllArgsConstructor
public class SysDictItem implements Serializable {

    @Id
    @Column(name = "item_id", nullable = false)
    @JsonDeserialize(using = LongJsonDeserializer.class)
    @JsonSerialize(using = LongJsonSerializer.class)
    private Long itemId = null;

    @Column(name = "dict_id", nullable = false)
    @JsonDeserialize(using = LongJsonDeserializer.class)
    @JsonSerialize(using = LongJsonSerializer.class)
    private Long dictId = null;

    /**
     * String fields start as empty strings, so a freshly built item holds "" rather than null in
     * its not-null columns.
     */
    @Column(name = "dict_code", nullable = false)
    private String dictCode = "";

    @Column(name = "item_text", nullable = false)
    @Length(message = "字典项名称超出最大长度限制", max = 100)
    private String itemText = "";

    @Column(name = "item_value", nullable = false)
    @Length(message = "字典项内容超出最大长度限制", max = 50)
    private String itemValue = "";

    @Column(name = "description")
    @Length(message = "字典项描述超出最大长度限制", max = 200)
    private String description = "";

    /**
     * Both bounds are inclusive: 1 and 9999 pass, while 0 and 10000 fail with the same message.
     */
    @Column(name = "order_no", nullable = false)
    @NotNull(message = "排序编号不能为空")
    @Min(message = "排序编号请输入1~9999之间的整数", value = 1)
    @Max(message = "排序编号请输入1~9999之间的整数", value = 9999)
    private Integer orderNo = null;

    /**
     * The flag is free text with no validation.
     */
    @Column(name = "enable", nullable = false)
    private String enable = "";

    /**
     * The creator and creation time have no validation constraint even though their columns are
     * declared not null.
     */
    @Column(name = "create_user", nullable = false)
    @JsonDeserialize(using = LongJsonDeserializer.class)
    @JsonSerialize(using = LongJsonSerializer.class)
    private Long createUser = null;

    /**
     * The JSR-310 serializers are named explicitly, and the pattern fixes the text form they read
     * and write.
     */
    @Column(name = "create_time", nullable = false)
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonDeserialize(using = LocalDateTimeDeserializer.class)
    @JsonSerialize(using = LocalDateTimeSerializer.class)
    private LocalDateTime createTime = null;

    /**
     * Modification fields map nullable columns, so they stay null until the item is changed.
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
