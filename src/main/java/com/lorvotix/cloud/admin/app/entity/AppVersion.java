/*
 * Maps one row of the app_version table to a JPA entity that is also bound to and from JSON.
 * Lombok generates the accessors, an equals and hashCode over every field, and a constructor
 * taking all fields in declaration order. The field initializers take effect only through the
 * no-args constructor, which Jackson also uses, so a JSON body that omits a field keeps its
 * default. The all-args constructor overwrites every field, defaults included.
 */
package com.lorvotix.cloud.admin.app.entity;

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
import jakarta.validation.constraints.NotNull;

import java.io.Serializable;
import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * APP版本
 */
@Data
@Entity
@Table(name = "app_version")
@NoArgsConstructor
@AllArgsConstructor
public class AppVersion implements Serializable {

    /**
     * There is no generated-value strategy, so the id must be assigned before the entity is
     * persisted.
     */
    @Id
    @Column(name = "id", nullable = false)
    @JsonDeserialize(using = LongJsonDeserializer.class)
    @JsonSerialize(using = LongJsonSerializer.class)
    private Long id = null;

    @Column(name = "app_id")
    private String appId = "";

    @Column(name = "platform")
    private String platform = "";

    @Column(name = "version")
    private String version = "";

    @NotNull(message = "版本号不能为空")
    @Column(name = "version_code")
    private Integer versionCode = null;

    @Column(name = "update_log")
    private String updateLog = "";

    @Column(name = "download_url")
    private String downloadUrl = "";

    /**
     * New instances built through the no-args constructor start with publishState "F" unless the
     * input sets it.
     */
    @Column(name = "publish_state")
    private String publishState = "F";

    /**
     * The column is non-nullable but the field starts null, so a caller sets it before saving.
     */
    @Column(name = "create_user", nullable = false)
    @JsonDeserialize(using = LongJsonDeserializer.class)
    @JsonSerialize(using = LongJsonSerializer.class)
    private Long createUser = null;

    /**
     * The pattern gives second precision with no fraction and no zone, and the same text is
     * expected when reading.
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
