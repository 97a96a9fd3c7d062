/*
 * Maps one row of the sys_dict table to a JPA entity that is also the JSON and OpenAPI shape of a
 * dictionary entry. Bean Validation annotations limit the length of the text fields and the range
 * of the sort number. Custom serializers handle the Long identifiers. The time fields use a fixed
 * second-precision text pattern. Text fields start as empty strings and the other fields start as
 * null.
 */
package com.lorvotix.cloud.admin.entity;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.datatype.jsr310.deser.LocalDateTimeDeserializer;
import com.fasterxml.jackson.datatype.jsr310.ser.LocalDateTimeSerializer;
import com.lorvotix.cloud.common.annotation.serializer.LongJsonDeserializer;
import com.lorvotix.cloud.common.annotation.serializer.LongJsonSerializer;
import com.lorvotix.cloud.extension.annotation.Comment;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.time.LocalDateTime;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;
import jakarta.validation.constraints.Max;
import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotNull;

import lombok.Data;

import org.hibernate.validator.constraints.Length;

/**
 * 系统字典
 */
@Data
@Entity
@Table(name = "sys_dict")
@Comment("系统字典表")
@Schema(name = "数据字典信息")
public class SysDict implements Serializable {

	@Id
	@Column(name = "dict_id", nullable = false)
	@Comment("字典ID")
	@JsonDeserialize(using = LongJsonDeserializer.class)
	@JsonSerialize(using = LongJsonSerializer.class)
	@Schema(name = "字典ID", required = true)
	private Long dictId = null;

	@Column(name = "dict_name", nullable = false)
	@Comment("字典名称")
	@Length(max = 100, message = "字典名称超出最大长度限制")
	@Schema(name = "字典名称", required = true, maxLength = 100)
	private String dictName = "";

	/**
	 * Codes are not kept unique here; lookups by code return the row with the lowest orderNo.
	 */
	@Column(name = "dict_code", nullable = false)
	@Comment("字典编码")
	@Length(max = 50, message = "字典编码超出最大长度限制")
	@Schema(name = "字典编码", required = true, maxLength = 50)
	private String dictCode = "";

	/**
	 * This is the only text column that may hold null, but it defaults to an empty string. Up to
	 * 200 characters are allowed.
	 */
	@Column(name = "description")
	@Comment("字典描述")
	@Length(max = 200, message = "字典描述超出最大长度限制")
	@Schema(name = "字典描述", maxLength = 200)
	private String description = "";

	/**
	 * Starts null, so validation fails until a value from 1 to 9999 inclusive is set.
	 */
	@Column(name = "order_no", nullable = false)
	@Comment("排序编号(1~9999)")
	@NotNull(message = "排序编号不能为空")
	@Min(value = 1, message = "排序编号请输入1~9999之间的整数")
	@Max(value = 9999, message = "排序编号请输入1~9999之间的整数")
	@Schema(name = "排序编号", required = true, minimum = "1", maximum = "9999")
	private Integer orderNo = null;

	@Column(name = "create_user", nullable = false)
	@Comment("创建人")
	@JsonDeserialize(using = LongJsonDeserializer.class)
	@JsonSerialize(using = LongJsonSerializer.class)
	@Schema(name = "创建人", required = true)
	private Long createUser = null;

	/**
	 * JSON text has whole-second precision and no zone offset; fractional seconds are dropped on
	 * output.
	 */
	@Column(name = "create_time", nullable = false)
	@Comment("创建时间")
	@JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
	@JsonDeserialize(using = LocalDateTimeDeserializer.class)
	@JsonSerialize(using = LocalDateTimeSerializer.class)
	@Schema(name = "创建时间", required = true)
	private LocalDateTime createTime = null;

	/**
	 * Nullable and read-only in the API schema; stays null until the dictionary is modified.
	 */
	@Column(name = "modify_user")
	@Comment("修改人")
	@JsonDeserialize(using = LongJsonDeserializer.class)
	@JsonSerialize(using = LongJsonSerializer.class)
	@Schema(name = "修改人", accessMode = Schema.AccessMode.READ_ONLY)
	private Long modifyUser = null;

	/**
	 * This uses the same second-precision format as createTime. It is read-only in the API schema
	 * and stays null until the dictionary is modified.
	 */
	@Column(name = "modify_time")
	@Comment("修改时间")
	@JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
	@JsonDeserialize(using = LocalDateTimeDeserializer.class)
	@JsonSerialize(using = LocalDateTimeSerializer.class)
	@Schema(name = "更新时间", accessMode = Schema.AccessMode.READ_ONLY)
	private LocalDateTime modifyTime = null;
}
