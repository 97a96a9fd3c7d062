/*
 * Describes one table set up for code generation, mapped by JPA to devops_table_info. Persisted
 * columns hold naming, package, author and output settings. The @Transient fields (primary-key
 * column, child table, column list, tree and menu fields, params) carry working data that is never
 * written to the table. The template category in tplCategory drives the instance checks isSub,
 * isTree and isCrud, each delegating to a static twin so callers can also test a raw category
 * string, and isSuperColumn uses the same category to choose which inherited field names count.
 * Jackson annotations on the Long and LocalDateTime fields and their setters fix how ids and
 * timestamps are read and written as JSON.
 */
package com.lorvotix.cloud.devops.generator.entity;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.datatype.jsr310.deser.LocalDateTimeDeserializer;
import com.fasterxml.jackson.datatype.jsr310.ser.LocalDateTimeSerializer;
import com.lorvotix.cloud.common.annotation.serializer.LongJsonDeserializer;
import com.lorvotix.cloud.common.annotation.serializer.LongJsonSerializer;
import com.lorvotix.cloud.common.utils.StringsUtil;
import com.lorvotix.cloud.devops.generator.constant.GeneratorConstants;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;
import jakarta.persistence.Transient;
import jakarta.validation.constraints.NotEmpty;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.apache.commons.lang3.ArrayUtils;

/**
 * 业务表信息
 *
 * @TableName devops_table_info
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Entity
@Table(name = "devops_table_info")
public class DevopsTableInfo implements Serializable {
    /**
     * 编号
     */
    @Id
    @Column(name = "table_id", nullable = false)
    @JsonDeserialize(using = LongJsonDeserializer.class)
    @JsonSerialize(using = LongJsonSerializer.class)
    private Long tableId = null;

    /**
     * 表名称
     */
    @Column(name = "table_name", nullable = false)
    @NotEmpty(message = "表名称不能为空")
    private String tableName = "";

    /**
     * 表描述
     */
    @Column(name = "table_comment", nullable = false)
    @NotEmpty(message = "表描述不能为空")
    private String tableComment = "";

    /**
     * 关联子表的表名
     */
    @Column(name = "sub_table_name")
    private String subTableName = "";

    /**
     * 子表关联的外键名
     */
    @Column(name = "sub_table_fk_name")
    private String subTableFkName = "";

    /**
     * 实体类名称
     */
    @Column(name = "class_name", nullable = false)
    @NotEmpty(message = "实体类名称不能为空")
    private String className = "";

    /**
     * 使用的模板（crud单表操作 tree树表操作 sub主子表操作）
     */
    @Column(name = "tpl_category")
    private String tplCategory = "";

    /**
     * 生成包路径
     */
    @Column(name = "package_name", nullable = false)
    @NotEmpty(message = "生成包路径不能为空")
    private String packageName = "";

    /**
     * 动态部分 生成模块名
     */
    @Column(name = "module_name", nullable = false)
    @NotEmpty(message = "生成模块名不能为空")
    private String moduleName = "";

    /**
     * 动态部分 生成业务名
     */
    @Column(name = "business_name", nullable = false)
    @NotEmpty(message = "生成业务名不能为空")
    private String businessName = "";

    /**
     * 动态部分 生成功能名
     */
    @Column(name = "function_name", nullable = false)
    @NotEmpty(message = "生成功能名不能为空")
    private String functionName = "";

    /**
     * 动态部分 生成作者
     */
    @Column(name = "function_author", nullable = false)
    @NotEmpty(message = "作者不能为空")
    private String functionAuthor = "";

    /**
     * 生成代码方式
     */
    @Column(name = "gen_type")
    private String genType = "";

    /**
     * 生成路径
     */
    @Column(name = "gen_path")
    private String genPath = "";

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
     * 主键信息
     */
    @Transient
    private DevopsTableColumn pkColumn = null;

    /**
     * 子表信息
     */
    @Transient
    private DevopsTableInfo subTable = null;

    /**
     * 其它生成选项（树编码、树父编码、树名称、上级菜单等，JSON）
     */
    @Column(name = "options")
    private String options = "";

    /**
     * 树编码字段
     */
    @Transient
    private String treeCode = "";

    /**
     * 树父编码字段
     */
    @Transient
    private String treeParentCode = "";

    /**
     * 树名称字段
     */
    @Transient
    private String treeName = "";

    /**
     * 上级菜单ID字段
     */
    @Transient
    private String parentMenuId = "";

    /**
     * 上级菜单名称字段
     */
    @Transient
    private String parentMenuName = "";

    /**
     * 表列信息
     */
    @Transient
    private List<DevopsTableColumn> columns = null;

    /**
     * 其它参数
     */
    @Transient
    private Map<String, Object> params;

    /**
     * Instance form of the static check, reading the current tplCategory; with the default empty
     * string this, isTree and isCrud all return false.
     */
    public boolean isSub() {
        return isSub(this.tplCategory);
    }

    /**
     * 是否为主子表模板
     *
     * @param tplCategory 生成模板
     * @return 主子表模板
     */
    public static boolean isSub(String tplCategory) {
        // True only for the literal "sub"; the explicit null test returns false first, so a null
        // category never reaches StringsUtil.equals.
        return tplCategory != null && StringsUtil.equals("sub", tplCategory);
    }

    /**
     * Delegates to the static check so the category comparison lives in one place.
     */
    public boolean isTree() {
        return isTree(this.tplCategory);
    }

    /**
     * 是否为树形模板
     *
     * @param tplCategory 生成模板
     * @return 树形模板
     */
    public static boolean isTree(String tplCategory) {
        // Same shape as isSub but against "tree"; since the three literals differ, at most one of
        // isSub, isTree and isCrud is true for any category.
        return tplCategory != null && StringsUtil.equals("tree", tplCategory);
    }

    /**
     * Instance shortcut for the single-table check against this entity's own category.
     */
    public boolean isCrud() {
        return isCrud(this.tplCategory);
    }

    /**
     * 是否为单表
     *
     * @param tplCategory 生成模板
     * @return 单表模板
     */
    public static boolean isCrud(String tplCategory) {
        // Returns false for null or any value other than "crud", including the empty default.
        return tplCategory != null && StringsUtil.equals("crud", tplCategory);
    }


    /**
     * Reads this entity's tplCategory, so the answer changes if setTplCategory is called later;
     * the static form lets a caller check a field name without an entity.
     */
    public boolean isSuperColumn(String javaField) {
        return isSuperColumn(this.tplCategory, javaField);
    }

    /**
     * 检查字段名是否为父类字段
     *
     * @param tplCategory 生成模板类型
     * @param javaField   字段名
     * @return 是否为父类字段
     */
    public static boolean isSuperColumn(String tplCategory, String javaField) {
        // Tree templates add their own inherited fields to the base list; any other category, null
        // included, falls through to the base list alone.
        if (isTree(tplCategory)) {
            // ArrayUtils.addAll builds a new combined array on each call and leaves both constant
            // arrays unchanged; the match ignores case, so a field name in different casing still
            // counts as inherited.
            return StringsUtil.equalsAnyIgnoreCase(javaField,
                    ArrayUtils.addAll(GeneratorConstants.TREE_ENTITY, GeneratorConstants.BASE_ENTITY));
        }
        // Example: under "sub" or "crud", a name found only in TREE_ENTITY returns false here,
        // while under "tree" the branch above returns true for it.
        return StringsUtil.equalsAnyIgnoreCase(javaField,
                GeneratorConstants.BASE_ENTITY);
    }

    /**
     * Replaces the Lombok getter so it never returns null: the first call stores an empty map, so
     * later puts by callers stay on this entity.
     */
    public Map<String, Object> getParams() {
        if (this.params == null) {
            // Initial capacity 0 keeps the map minimal until something is added; HashMap grows on
            // the first put.
            this.params = new HashMap<>(0);
        }
        return this.params;
    }

    /**
     * Accepts null; the next getParams call then stores a fresh empty map in its place.
     */
    public void setParams(Map<String, Object> params) {
        this.params = params;
    }


    /**
     * Repeats the field's deserializer on the setter so Jackson applies it whichever accessor it
     * binds through.
     */
    @JsonDeserialize(using = LongJsonDeserializer.class)
    public void setTableId(final Long tableId) {
        this.tableId = tableId;
    }

    public void setTableName(final String tableName) {
        this.tableName = tableName;
    }

    public void setTableComment(final String tableComment) {
        this.tableComment = tableComment;
    }

    public void setSubTableName(final String subTableName) {
        this.subTableName = subTableName;
    }

    public void setSubTableFkName(final String subTableFkName) {
        this.subTableFkName = subTableFkName;
    }

    public void setClassName(final String className) {
        this.className = className;
    }

    /**
     * Changing the category changes the results of isSub, isTree, isCrud and isSuperColumn; null
     * makes the three template checks false and limits isSuperColumn to the base field list.
     */
    public void setTplCategory(final String tplCategory) {
        this.tplCategory = tplCategory;
    }

    public void setPackageName(final String packageName) {
        this.packageName = packageName;
    }

    public void setModuleName(final String moduleName) {
        this.moduleName = moduleName;
    }

    public void setBusinessName(final String businessName) {
        this.businessName = businessName;
    }

    public void setFunctionName(final String functionName) {
        this.functionName = functionName;
    }

    public void setFunctionAuthor(final String functionAuthor) {
        this.functionAuthor = functionAuthor;
    }

    public void setGenType(final String genType) {
        this.genType = genType;
    }

    public void setGenPath(final String genPath) {
        this.genPath = genPath;
    }

    /**
     * Same pairing as setTableId: the annotation mirrors the field's deserializer.
     */
    @JsonDeserialize(using = LongJsonDeserializer.class)
    public void setCreateUser(final Long createUser) {
        this.createUser = createUser;
    }

    /**
     * Pattern and deserializer mirror the field, so a "yyyy-MM-dd HH:mm:ss" timestamp binds the
     * same way through the setter.
     */
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonDeserialize(using = LocalDateTimeDeserializer.class)
    public void setCreateTime(final LocalDateTime createTime) {
        this.createTime = createTime;
    }

    @JsonDeserialize(using = LongJsonDeserializer.class)
    public void setModifyUser(final Long modifyUser) {
        this.modifyUser = modifyUser;
    }

    /**
     * Mirrors setCreateTime so both timestamps accept the same text format.
     */
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonDeserialize(using = LocalDateTimeDeserializer.class)
    public void setModifyTime(final LocalDateTime modifyTime) {
        this.modifyTime = modifyTime;
    }

    public void setPkColumn(final DevopsTableColumn pkColumn) {
        this.pkColumn = pkColumn;
    }

    /**
     * The child table is transient and never stored with this row; only subTableName and
     * subTableFkName are persisted.
     */
    public void setSubTable(final DevopsTableInfo subTable) {
        this.subTable = subTable;
    }

    /**
     * Stores the options text as given; nothing here parses it into treeCode, treeParentCode,
     * treeName, parentMenuId or parentMenuName, which are transient and set separately.
     */
    public void setOptions(final String options) {
        this.options = options;
    }

    public void setTreeCode(final String treeCode) {
        this.treeCode = treeCode;
    }

    public void setTreeParentCode(final String treeParentCode) {
        this.treeParentCode = treeParentCode;
    }

    public void setTreeName(final String treeName) {
        this.treeName = treeName;
    }

    public void setParentMenuId(final String parentMenuId) {
        this.parentMenuId = parentMenuId;
    }

    public void setParentMenuName(final String parentMenuName) {
        this.parentMenuName = parentMenuName;
    }

    /**
     * Keeps the caller's list reference; columns is transient, so the column list is not saved
     * with this row.
     */
    public void setColumns(final List<DevopsTableColumn> columns) {
        this.columns = columns;
    }
}
