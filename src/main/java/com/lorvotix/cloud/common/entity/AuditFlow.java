/*
 * Maps one row of the audit_flow table, tracking an approval for a source record identified by
 * sourceTable plus sourceId. It holds the current and next auditor ids and a one-letter
 * finalResult. Lombok supplies accessors, equality and a no-arg constructor. String fields start
 * empty and the others start null. Long ids go through the LongJson serializer pair, and both
 * timestamps go through the LocalDateTime serializer pair with a seconds-precision pattern and no
 * zone.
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
 * 审批流程表：每条来源信息一条记录
 */
@Data
@Entity
@Table(name = "audit_flow")
@NoArgsConstructor
public class AuditFlow implements Serializable {

    /**
     * There is no generated-value annotation, so the caller must assign the id before persisting;
     * the column rejects null.
     */
    @Id
    @Column(name = "id", nullable = false)
    @JsonDeserialize(using = LongJsonDeserializer.class)
    @JsonSerialize(using = LongJsonSerializer.class)
    private Long id = null;

    /**
     * 来源表名
     */
    @Column(name = "source_table")
    private String sourceTable = "";

    /**
     * 来源信息ID
     */
    @Column(name = "source_id", nullable = false)
    @JsonDeserialize(using = LongJsonDeserializer.class)
    @JsonSerialize(using = LongJsonSerializer.class)
    private Long sourceId = null;

    /**
     * 当前审批人ID
     */
    @Column(name = "curr_auditor")
    @JsonDeserialize(using = LongJsonDeserializer.class)
    @JsonSerialize(using = LongJsonSerializer.class)
    private Long currAuditor = null;

    /**
     * 下级审批人ID
     */
    @Column(name = "next_auditor")
    @JsonDeserialize(using = LongJsonDeserializer.class)
    @JsonSerialize(using = LongJsonSerializer.class)
    private Long nextAuditor = null;

    /**
     * 审批结果 - P 申请中 F 审批失败 S 审批通过
     */
    @Column(name = "final_result")
    private String finalResult = "";

    /**
     * The column is not nullable and nothing here fills it, so the caller must set createTime
     * before inserting.
     */
    @Column(name = "create_time", nullable = false)
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonDeserialize(using = LocalDateTimeDeserializer.class)
    @JsonSerialize(using = LocalDateTimeSerializer.class)
    private LocalDateTime createTime = null;

    /**
     * Unlike createTime, this may stay null, for example on a row never modified.
     */
    @Column(name = "modify_time")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonDeserialize(using = LocalDateTimeDeserializer.class)
    @JsonSerialize(using = LocalDateTimeSerializer.class)
    private LocalDateTime modifyTime = null;
}
