package com.lorvotix.cloud.devops.generator.entity;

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
 * 代码生成业务表字段
 *
 * @TableName devops_table_column
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Entity
@Table(name = "devops_table_column")
public class DevopsTableColumn implements Serializable {

    /**
     * 编号
     */
    @Id
    @Column(name = "column_id", nullable = false)
    @JsonDeserialize(using = LongJsonDeserializer.class)
    @JsonSerialize(using = LongJsonSerializer.class)
    private Long columnId = null;

    /**
     * 归属表编号
     */
    @Column(name = "table_id", nullable = false)
    @JsonDeserialize(using = LongJsonDeserializer.class)
    @JsonSerialize(using = LongJsonSerializer.class)
    private Long tableId = null;

    /**
     * 列名称
     */
    @Column(name = "column_name", nullable = false)
    private String columnName = "";

    /**
     * 列描述
     */
    @Column(name = "column_comment")
    private String columnComment = "";

    /**
     * 列类型
     */
    @Column(name = "column_type")
    private String columnType = "";

    /**
     * JAVA类型
     */
    @Column(name = "java_type")
    private String javaType = "";

    /**
     * JAVA字段名
     */
    @Column(name = "java_field")
    private String javaField = "";

    /**
     * 是否主键（1是）
     */
    @Column(name = "is_pk")
    private String isPk = "";

    /**
     * 是否自增（1是）
     */
    @Column(name = "is_increment")
    private String isIncrement = "";

    /**
     * 是否必填（1是）
     */
    @Column(name = "is_required")
    private String isRequired = "";

    /**
     * 是否为插入字段（1是）
     */
    @Column(name = "is_insert")
    private String isInsert = "";

    /**
     * 是否编辑字段（1是）
     */
    @Column(name = "is_edit")
    private String isEdit = "";

    /**
     * 是否列表字段（1是）
     */
    @Column(name = "is_list")
    private String isList = "";

    /**
     * 是否查询字段（1是）
     */
    @Column(name = "is_query")
    private String isQuery = "";

    /**
     * 查询方式（EQ等于、NE不等于、GT大于、LT小于、LIKE模糊）
     */
    @Column(name = "query_type")
    private String queryType = "";

    /**
     * 显示类型（input、textarea、select、radio、datetime）
     */
    @Column(name = "html_type")
    private String htmlType = "";

    /**
     * 字典类型
     */
    @Column(name = "dict_type")
    private String dictType = "";

    /**
     * 排序
     */
    @Column(name = "sort")
    private Integer sort = null;

    @Column(name = "create_user")
    @JsonDeserialize(using = LongJsonDeserializer.class)
    @JsonSerialize(using = LongJsonSerializer.class)
    private Long createUser = null;

    @Column(name = "create_time")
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
