/*
 * Maps one row of gen_table, which holds one imported database table together with the settings
 * the code generator uses. Lombok supplies the accessors and the no-argument and all-argument
 * constructors. Strings start empty, while ids and timestamps start null. GenTableServiceImpl
 * copies it to and from DevopsTableInfo by matching property names, so renaming a property here
 * stops it from being carried across.
 */
package com.lorvotix.cloud.generator.entity;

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

import java.io.Serializable;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 代码生成业务表（旧版，字段与 DevopsTableInfo 相同）
 *
 * @TableName gen_table
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Entity
@Table(name = "gen_table")
public class GenTable implements Serializable {

    /**
     * No generated-value strategy is declared, so importGenTable assigns the id from IdWorker
     * before inserting.
     */
    @Id
    @Column(name = "table_id", nullable = false)
    @JsonDeserialize(using = LongJsonDeserializer.class)
    @JsonSerialize(using = LongJsonSerializer.class)
    private Long tableId = null;

    /**
     * updateGenTable overwrites this with the stored value, so a table keeps the name it was
     * imported under. findTable looks rows up by this name.
     */
    @Column(name = "table_name", nullable = false)
    @NotEmpty(message = "表名称不能为空")
    private String tableName = "";

    @Column(name = "table_comment", nullable = false)
    @NotEmpty(message = "表描述不能为空")
    private String tableComment = "";

    @Column(name = "sub_table_name")
    private String subTableName = "";

    @Column(name = "sub_table_fk_name")
    private String subTableFkName = "";

    @Column(name = "class_name", nullable = false)
    @NotEmpty(message = "实体类名称不能为空")
    private String className = "";

    @Column(name = "tpl_category")
    private String tplCategory = "";

    @Column(name = "package_name", nullable = false)
    @NotEmpty(message = "生成包路径不能为空")
    private String packageName = "";

    @Column(name = "module_name", nullable = false)
    @NotEmpty(message = "生成模块名不能为空")
    private String moduleName = "";

    @Column(name = "business_name", nullable = false)
    @NotEmpty(message = "生成业务名不能为空")
    private String businessName = "";

    @Column(name = "function_name", nullable = false)
    @NotEmpty(message = "生成功能名不能为空")
    private String functionName = "";

    @Column(name = "function_author", nullable = false)
    @NotEmpty(message = "作者不能为空")
    private String functionAuthor = "";

    @Column(name = "gen_type")
    private String genType = "";

    @Column(name = "gen_path")
    private String genPath = "";

    /**
     * 其它生成选项（JSON）
     */
    @Column(name = "options")
    private String options = "";

    /**
     * Set to the importing operator on insert. updateGenTable restores it and createTime from the
     * stored row, so values sent by a client are ignored.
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
     * updateGenTable sets this and modifyTime to the operator and the current time on every save.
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

    /**
     * Transient fields have no column; getGenTableById fills the same-named ones from the output
     * of GeneratorUtil.prepare.
     */
    @Transient
    private String treeCode = "";

    @Transient
    private String treeParentCode = "";

    @Transient
    private String treeName = "";

    @Transient
    private String parentMenuId = "";

    @Transient
    private String parentMenuName = "";

    /**
     * findByPk leaves this null. updateGenTable saves only the table row when it is null, and
     * toInfo leaves it out of the copy.
     */
    @Transient
    private List<GenTableColumn> columns = null;

    @Transient
    private Map<String, Object> params = null;
}
