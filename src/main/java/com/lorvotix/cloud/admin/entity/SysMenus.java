/*
 * JPA entity mapped to the sys_menus table, with Bean Validation constraints on the user-entered
 * fields and Jackson annotations that fix how ids and timestamps appear in JSON. Lombok generates
 * the accessors, equals, hashCode, toString and the no-arg and all-args constructors. The fields
 * oldUpperId and children are transient, so they travel in JSON but are never stored.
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
import jakarta.persistence.Transient;
import jakarta.validation.constraints.Max;
import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.NotNull;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.hibernate.validator.constraints.Length;

@Data
@Entity
@NoArgsConstructor
@AllArgsConstructor
@Table(name = "sys_menus")
public class SysMenus implements Serializable {

    /**
     * There is no generator annotation, so the id must be assigned before the entity is persisted.
     */
    @Id
    @JsonSerialize(using = LongJsonSerializer.class)
    @JsonDeserialize(using = LongJsonDeserializer.class)
    @Column(name = "menu_id", nullable = false)
    private Long menuId = null;

    @Column(name = "menu_type", nullable = false)
    @NotEmpty(message = "请选择菜单类型")
    private String menuType = "M";

    @Column(name = "menu_property", nullable = false)
    @NotEmpty(message = "请选择菜单性质")
    private String menuProperty = "0";

    @Column(name = "menu_name", nullable = false)
    @NotEmpty(message = "菜单名称不能为空")
    @Length(max = 50, message = "菜单名称长度超出限制")
    private String menuName = "";

    /**
     * The column is declared non-null, but no validation annotation checks this field, so a null
     * here is caught only when the row is written.
     */
    @Column(name = "upper_id", nullable = false)
    @JsonSerialize(using = LongJsonSerializer.class)
    @JsonDeserialize(using = LongJsonDeserializer.class)
    private Long upperId = null;

    @Column(name = "path", nullable = false)
    @NotEmpty(message = "路由地址不能为空")
    @Length(max = 200, message = "路由地址长度超出限制")
    private String path = "";

    @Column(name = "component")
    @Length(max = 200, message = "组件路径长度超出限制")
    private String component = "";

    @Column(name = "layout", nullable = false)
    private String layout = "";

    @Column(name = "query")
    private String query = "";

    @Column(name = "frame_state", nullable = false)
    private String frameState = "F";

    @Column(name = "cache_state", nullable = false)
    private String cacheState = "F";

    @Column(name = "visible_state", nullable = false)
    private String visibleState = "T";

    @Column(name = "icon")
    private String icon = "";

    @Column(name = "guid", nullable = false)
    private String guid = "";

    /**
     * A value is required, and the bounds are inclusive: 1 and 9999 pass, while 0 or 10000 fail
     * with the same message.
     */
    @Column(name = "order_no", nullable = false)
    @NotNull(message = "排序编号不能为空")
    @Min(value = 1, message = "排序编号请输入1~9999之间的整数")
    @Max(value = 9999, message = "排序编号请输入1~9999之间的整数")
    private Integer orderNo = null;

    @Column(name = "create_user", nullable = false)
    @JsonSerialize(using = LongJsonSerializer.class)
    @JsonDeserialize(using = LongJsonDeserializer.class)
    private Long createUser = null;

    /**
     * JSON uses the pattern yyyy-MM-dd HH:mm:ss, which has seconds precision and no time zone.
     */
    @Column(name = "create_time", nullable = false)
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonDeserialize(using = LocalDateTimeDeserializer.class)
    @JsonSerialize(using = LocalDateTimeSerializer.class)
    private LocalDateTime createTime = null;

    /**
     * Unlike the create columns, the modify columns allow null.
     */
    @Column(name = "modify_user")
    @JsonSerialize(using = LongJsonSerializer.class)
    @JsonDeserialize(using = LongJsonDeserializer.class)
    private Long modifyUser = null;

    @Column(name = "modify_time")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonDeserialize(using = LocalDateTimeDeserializer.class)
    @JsonSerialize(using = LocalDateTimeSerializer.class)
    private LocalDateTime modifyTime = null;

    /**
     * This value is not stored, but it can be read from a request body alongside upperId.
     */
    @Transient
    @JsonSerialize(using = LongJsonSerializer.class)
    @JsonDeserialize(using = LongJsonDeserializer.class)
    private Long oldUpperId = null;

    /**
     * The field defaults to null rather than an empty list, so callers must check for null before
     * iterating.
     */
    @Transient
    private List<SysMenus> children = null;

}
