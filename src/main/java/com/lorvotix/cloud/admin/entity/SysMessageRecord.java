/*
 * Maps one row of sys_message_record, linking a message to one receiver with that receiver's read
 * and delete status, to a JPA entity that is also exchanged as JSON. Lombok generates accessors, a
 * full-argument constructor in field order, and equals and hashCode over every field. Those two
 * methods include the three @Transient fields, so two records with the same row data can compare
 * unequal.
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

import java.io.Serializable;
import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 消息记录; type, title and content are read from the message, not stored
 */
@Data
@Entity
@Table(name = "sys_message_record")
@NoArgsConstructor
@AllArgsConstructor
public class SysMessageRecord implements Serializable {

    /**
     * The id is not generated here, so the caller assigns it before persisting.
     */
    @Id
    @Column(name = "id", nullable = false)
    @JsonDeserialize(using = LongJsonDeserializer.class)
    @JsonSerialize(using = LongJsonSerializer.class)
    private Long id = null;

    /**
     * Stores only the message id. Nothing in this entity joins to the message row.
     */
    @Column(name = "message_id", nullable = false)
    @JsonDeserialize(using = LongJsonDeserializer.class)
    @JsonSerialize(using = LongJsonSerializer.class)
    private Long messageId = null;

    /**
     * receiverName sits beside this id as a separate column, so both have to be written together.
     */
    @Column(name = "receiver_id", nullable = false)
    @JsonDeserialize(using = LongJsonDeserializer.class)
    @JsonSerialize(using = LongJsonSerializer.class)
    private Long receiverId = null;

    @Column(name = "receiver_name")
    private String receiverName = "";

    @Column(name = "read_status")
    private String readStatus = "";

    @Column(name = "delete_status")
    private String deleteStatus = "";

    @Transient
    private String type = "";

    @Transient
    private String title = "";

    @Transient
    private String content = "";

    /**
     * Unlike the other entities, create_user here is not declared non-nullable.
     */
    @Column(name = "create_user")
    @JsonDeserialize(using = LongJsonDeserializer.class)
    @JsonSerialize(using = LongJsonSerializer.class)
    private Long createUser = null;

    /**
     * Uses the same second-precision text pattern for both reading and writing JSON.
     */
    @Column(name = "create_time", nullable = false)
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonDeserialize(using = LocalDateTimeDeserializer.class)
    @JsonSerialize(using = LocalDateTimeSerializer.class)
    private LocalDateTime createTime = null;

    @Column(name = "modify_user")
    @JsonDeserialize(using = LongJsonDeserializer.class)
    @JsonSerialize(using = LongJsonSerializer.class)
    private Long modifyUser = null;

    @Column(name = "modify_time")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonDeserialize(using = LocalDateTimeDeserializer.class)
    @JsonSerialize(using = LocalDateTimeSerializer.class)
    private LocalDateTime modifyTime = null;
}
