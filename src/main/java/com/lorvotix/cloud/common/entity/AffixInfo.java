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

import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.time.LocalDateTime;

/**
 * <p>
 * 附件信息表
 * </p>
 *
 */
@Entity
@Table(name = "affix_info")
@Data
@NoArgsConstructor
public class AffixInfo implements Serializable {

    /**
     * 主键
     */
    @Id
    @Column(name = "id", nullable = false)
    @JsonDeserialize(using = LongJsonDeserializer.class)
    @JsonSerialize(using = LongJsonSerializer.class)
    private Long id = null;

    /**
     * 附件ID
     */
    @Column(name = "affix_id", nullable = false)
    @JsonDeserialize(using = LongJsonDeserializer.class)
    @JsonSerialize(using = LongJsonSerializer.class)
    private Long affixId = null;

    /**
     * 附件名称
     */
    @Column(name = "affix_name")
    private String affixName = "";

    /**
     * 本地地址
     */
    @Column(name = "affix_local_url")
    private String affixLocalUrl = "";

    /**
     * 远程地址
     */
    @Column(name = "affix_remote_url")
    private String affixRemoteUrl = "";

    /**
     * 访问地址
     */
    @Column(name = "affix_visit_url")
    private String affixVisitUrl = "";

    /**
     * 缩略图地址
     */
    @Column(name = "affix_thumb_url")
    private String affixThumbUrl = "";

    /**
     * 附件大小
     */
    @Column(name = "affix_size")
    private String affixSize = "";

    /**
     * 扩展名
     */
    @Column(name = "affix_extension")
    private String affixExtension = "";

    /**
     * 信息类型
     */
    @Column(name = "info_type", nullable = false)
    private String infoType = "";

    /**
     * 信息表名
     */
    @Column(name = "info_table", nullable = false)
    private String infoTable = "";

    /**
     * 信息表ID
     */
    @Column(name = "info_id", nullable = false)
    @JsonDeserialize(using = LongJsonDeserializer.class)
    @JsonSerialize(using = LongJsonSerializer.class)
    private Long infoId = null;

    /**
     * 审批状态
     */
    @Column(name = "check_status", nullable = false)
    private String checkStatus = "0";

    /**
     * 审批时间
     */
    @Column(name = "check_time")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonDeserialize(using = LocalDateTimeDeserializer.class)
    @JsonSerialize(using = LocalDateTimeSerializer.class)
    private LocalDateTime checkTime = null;
}
