/*
 * JPA entity for one row of the SYS_RESOURCES table, also used as the JSON shape and OpenAPI
 * schema of a system resource. Lombok generates the accessors, equals, hashCode, toString and both
 * constructors. The all-args constructor takes parameters in field declaration order, so
 * reordering fields changes its signature. Bean Validation annotations are checked only where
 * validation is triggered; the column flags shape the table mapping.
 */
package com.lorvotix.cloud.admin.entity;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.datatype.jsr310.deser.LocalDateTimeDeserializer;
import com.fasterxml.jackson.datatype.jsr310.ser.LocalDateTimeSerializer;
import com.lorvotix.cloud.common.annotation.serializer.LongJsonDeserializer;
import com.lorvotix.cloud.common.annotation.serializer.LongJsonSerializer;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.time.LocalDateTime;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;
import jakarta.validation.constraints.Max;
import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.NotNull;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.hibernate.validator.constraints.Length;

/**
 * @ClassName: SysResources 系统资源信息
 **/
@Data
@AllArgsConstructor
@NoArgsConstructor
@Entity
@Table(name = "SYS_RESOURCES")
@Schema(name = "系统资源信息")
public class SysResources implements Serializable {

    /**
     * Fixed so that serialized instances stay readable after recompiling; changing it breaks
     * deserialization of previously serialized objects.
     */
    private static final long serialVersionUID = -2635704814675956839L;

    /**
     * Primary key with no generation strategy, so callers must assign it before persisting.
     */
    @Id
    @Column(name = "RES_ID", nullable = false)
    @JsonDeserialize(using = LongJsonDeserializer.class)
    @JsonSerialize(using = LongJsonSerializer.class)
    @Schema(name = "资源ID", required = true)
    private Long resId = null;

    /**
     * Only emptiness is validated, so any non-empty string passes, not just the two listed types;
     * the "" default fails validation until set.
     */
    @Column(name = "RES_TYPE", nullable = false)
    @NotEmpty(message = "资源类型不能为空")
    @Schema(name = "资源类型{URL; METHOD}", required = true)
    private String resType = "";

    @Column(name = "RES_NAME", nullable = false)
    @NotEmpty(message = "资源名称不能为空")
    @Length(max = 100, message = "资源名称长度超出限制")
    @Schema(name = "资源名称", required = true, maxLength = 100)
    private String resName = "";

    @Column(name = "CONTENT", nullable = false)
    @NotEmpty(message = "资源内容不能为空")
    @Length(max = 200, message = "资源内容长度超出限制")
    @Schema(name = "资源内容", required = true, maxLength = 200)
    private String content = "";

    /**
     * Optional: null and empty both pass, only lengths over 200 fail.
     */
    @Column(name = "SUMMARY")
    @Length(max = 200, message = "资源描述长度超出限制")
    @Schema(name = "资源描述", maxLength = 200)
    private String summary = "";

    /**
     * No validation annotation, so the "" default passes validation and only the column definition
     * demands a value.
     */
    @Column(name = "GUID", nullable = false)
    @Schema(name = "GUID", required = true)
    private String guid = "";

    @Column(name = "ORDER_NO", nullable = false)
    @NotNull(message = "排序编号不能为空")
    @Min(value = 1, message = "排序编号请输入1~9999之间的整数")
    @Max(value = 9999, message = "排序编号请输入1~9999之间的整数")
    @Schema(name = "排序编号", required = true, minimum = "1", maximum = "9999")
    private Integer orderNo = null;

    /**
     * Required in the schema and column but not validated, so null is not caught by Bean
     * Validation.
     */
    @Column(name = "CREATE_USER", nullable = false)
    @JsonDeserialize(using = LongJsonDeserializer.class)
    @JsonSerialize(using = LongJsonSerializer.class)
    @Schema(name = "创建人", required = true)
    private Long createUser = null;

    /**
     * JSON text uses this pattern with no fraction or zone.
     */
    @Column(name = "CREATE_TIME", nullable = false)
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonDeserialize(using = LocalDateTimeDeserializer.class)
    @JsonSerialize(using = LocalDateTimeSerializer.class)
    @Schema(name = "创建时间", required = true)
    private LocalDateTime createTime = null;

    /**
     * READ_ONLY only affects the API documentation; Jackson still accepts this field from input.
     */
    @Column(name = "MODIFY_USER")
    @JsonDeserialize(using = LongJsonDeserializer.class)
    @JsonSerialize(using = LongJsonSerializer.class)
    @Schema(name = "修改人", accessMode = Schema.AccessMode.READ_ONLY)
    private Long modifyUser = null;

    @Column(name = "MODIFY_TIME")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonDeserialize(using = LocalDateTimeDeserializer.class)
    @JsonSerialize(using = LocalDateTimeSerializer.class)
    @Schema(name = "更新时间", accessMode = Schema.AccessMode.READ_ONLY)
    private LocalDateTime modifyTime = null;

}
