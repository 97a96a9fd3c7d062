/*
 * Maps one row of msg_send_his, a record of a sent message, as a JPA entity, and Lombok @Data
 * supplies accessors, equals, hashCode and toString over all fields. The DAO filters on
 * receiverNo, useFor and the day of sendTime, and orders results by sendTime.
 */
package com.lorvotix.cloud.monitor.msghis.entity;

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

import java.io.Serializable;
import java.time.LocalDateTime;

@Entity
@Table(name = "msg_send_his")
@Data
public class MsgSendHis implements Serializable {

    /**
     * No generation strategy is declared, so hisId must be assigned before the entity is
     * persisted. Both Long ids use the shared Long JSON serializer and deserializer pair.
     */
    @Id
    @Column(name = "his_id", nullable = false)
    @JsonDeserialize(using = LongJsonDeserializer.class)
    @JsonSerialize(using = LongJsonSerializer.class)
    private Long hisId = null;

    /**
     * Non-null text columns start as empty strings, while sendTime starts null and must be set
     * before saving.
     */
    @Column(name = "use_for", nullable = false)
    private String useFor = "";

    @Column(name = "receiver_no", nullable = false)
    private String receiverNo = "";

    @Column(name = "content", nullable = false)
    private String content = "";

    @Column(name = "send_person_id")
    @JsonDeserialize(using = LongJsonDeserializer.class)
    @JsonSerialize(using = LongJsonSerializer.class)
    private Long sendPersonId = null;

    @Column(name = "send_person_name")
    private String sendPersonName = null;

    /**
     * JSON reads and writes sendTime in the pattern yyyy-MM-dd HH:mm:ss.
     */
    @Column(name = "send_time", nullable = false)
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonDeserialize(using = LocalDateTimeDeserializer.class)
    @JsonSerialize(using = LocalDateTimeSerializer.class)
    private LocalDateTime sendTime = null;
}
