/*
 * JPA entity mapped to table affix_upload, with one row per uploaded file. The id is written to
 * JSON as a string through LongJsonSerializer and read back from a string or a number. Times use
 * the yyyy-MM-dd HH:mm:ss pattern in both directions. A new instance starts with empty strings in
 * its text fields and null in its id, size, orderNo and times.
 */
package com.lorvotix.cloud.common.entity;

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

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 附件上传记录表
 */
@Data
@Entity
@Table(name = "affix_upload")
@NoArgsConstructor
public class AffixUpload implements Serializable {

    /**
     * 主键
     */
    @Id
    @Column(name = "id", nullable = false)
    @JsonDeserialize(using = LongJsonDeserializer.class)
    @JsonSerialize(using = LongJsonSerializer.class)
    private Long id = null;

    /**
     * 文件名称
     */
    @Column(name = "name")
    private String name = "";

    /**
     * 存储相对路径
     */
    @Column(name = "local_url")
    private String localUrl = "";

    /**
     * 扩展名
     */
    @Column(name = "extension")
    private String extension = "";

    /**
     * 文件大小（字节）
     */
    @Column(name = "size")
    private Long size = null;

    /**
     * 状态 - 0,已上传未校验 1,校验通过 -1,校验未通过
     */
    @Column(name = "status", nullable = false)
    private String status = "";

    /**
     * 排序号
     */
    @Column(name = "order_no")
    private Integer orderNo = null;

    /**
     * 备注
     */
    @Column(name = "remark")
    private String remark = "";

    /**
     * The column is declared not nullable, but the field starts null, so a value is needed before
     * saving. The pattern stops at seconds, so any fraction of a second is left out of JSON
     * output.
     */
    @Column(name = "create_time", nullable = false)
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonDeserialize(using = LocalDateTimeDeserializer.class)
    @JsonSerialize(using = LocalDateTimeSerializer.class)
    private LocalDateTime createTime = null;

    /**
     * Nullable and null on a new instance. It uses the same seconds-only JSON format as
     * createTime.
     */
    @Column(name = "modify_time")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonDeserialize(using = LocalDateTimeDeserializer.class)
    @JsonSerialize(using = LocalDateTimeSerializer.class)
    private LocalDateTime modifyTime = null;
}
