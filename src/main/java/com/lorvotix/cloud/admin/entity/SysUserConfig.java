package com.lorvotix.cloud.admin.entity;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.lorvotix.cloud.common.annotation.serializer.LongJsonDeserializer;
import com.lorvotix.cloud.common.annotation.serializer.LongJsonSerializer;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 用户配置信息
 *
 * @TableName sys_user_config
 */
@Data
@Entity
@Table(name = "sys_user_config")
@NoArgsConstructor
@AllArgsConstructor
public class SysUserConfig implements Serializable {
    /**
     * 用户ID
     */
    @Id
    @Column(name = "user_id", nullable = false)
    @JsonDeserialize(using = LongJsonDeserializer.class)
    @JsonSerialize(using = LongJsonSerializer.class)
    private Long userId = null;

    /**
     * 平台标识
     */
    @Column(name = "guid")
    private String guid = "";

    /**
     * 配置内容(JSON)
     */
    @Column(name = "config_json")
    private String configJson = "";
}
