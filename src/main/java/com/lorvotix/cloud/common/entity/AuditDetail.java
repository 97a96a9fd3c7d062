/*
 * JPA entity mapped to table audit_detail, with one row per approval step of a flow, linked by
 * flowId and auditorId. The ids id, flowId and auditorId are written to JSON as strings and accept
 * either strings or numbers on input. Text fields start empty and ids and createTime start null.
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
 * 审批明细表：流程的每次审批一条记录
 */
@Data
@Entity
@Table(name = "audit_detail")
@NoArgsConstructor
public class AuditDetail implements Serializable {

    /**
     * There is no generation strategy, so the caller must assign the id before persisting.
     */
    @Id
    @Column(name = "id", nullable = false)
    @JsonDeserialize(using = LongJsonDeserializer.class)
    @JsonSerialize(using = LongJsonSerializer.class)
    private Long id = null;

    /**
     * 流程ID
     */
    @Column(name = "flow_id", nullable = false)
    @JsonDeserialize(using = LongJsonDeserializer.class)
    @JsonSerialize(using = LongJsonSerializer.class)
    private Long flowId = null;

    /**
     * 审批人ID
     */
    @Column(name = "auditor_id", nullable = false)
    @JsonDeserialize(using = LongJsonDeserializer.class)
    @JsonSerialize(using = LongJsonSerializer.class)
    private Long auditorId = null;

    /**
     * 审批人姓名
     */
    @Column(name = "auditor_name")
    private String auditorName = "";

    /**
     * 审批结果 - P 申请中 F 审批失败 S 审批通过
     */
    @Column(name = "status")
    private String status = "";

    /**
     * 审批意见
     */
    @Column(name = "content")
    private String content = "";

    /**
     * The column is declared not nullable, but the field starts null, so it must be filled before
     * saving. JSON uses a seconds-only yyyy-MM-dd HH:mm:ss pattern.
     */
    @Column(name = "create_time", nullable = false)
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonDeserialize(using = LocalDateTimeDeserializer.class)
    @JsonSerialize(using = LocalDateTimeSerializer.class)
    private LocalDateTime createTime = null;
}
