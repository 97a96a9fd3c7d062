/*
 * JPA entity for a devops_host_info row holding one remote host and the settings WebSocketTunnel
 * sends to guacd: address, credentials, encryption toward guacd and Kubernetes pod options. String
 * fields default to empty strings, while numeric, id and time fields default to null. Lombok
 * supplies the accessors and both constructors, and the Jackson annotations fix how ids and times
 * are written in JSON.
 */
package com.lorvotix.cloud.devops.host.entity;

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
import jakarta.validation.constraints.NotEmpty;

import java.io.Serializable;
import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 主机信息：经 guacd 远程连接的目标主机（ssh、rdp、vnc、telnet 或 kubernetes）
 *
 * @TableName devops_host_info
 */
@Data
@Entity
@Table(name = "devops_host_info")
@NoArgsConstructor
@AllArgsConstructor
public class DevopsHostInfo implements Serializable {

    /**
     * No generated-value annotation is present, so JPA expects the id to be set before the row is
     * inserted; the Long serializer pair controls how it appears in JSON.
     */
    @Id
    @Column(name = "id", nullable = false)
    @JsonDeserialize(using = LongJsonDeserializer.class)
    @JsonSerialize(using = LongJsonSerializer.class)
    private Long id = null;

    /**
     * 主机名称
     */
    @Column(name = "name", nullable = false)
    @NotEmpty(message = "主机名称不能为空")
    private String name = "";

    /**
     * 协议（GuacamoleProtocolEnum）
     */
    @Column(name = "protocol", nullable = false)
    @NotEmpty(message = "协议不能为空")
    private String protocol = "";

    /**
     * 状态（1启用 0禁用）
     */
    @Column(name = "status", nullable = false)
    private String status = "";

    /**
     * 排序号
     */
    @Column(name = "pxh")
    private Integer pxh = null;

    /**
     * 主机地址
     */
    @Column(name = "hostname")
    private String hostname = "";

    /**
     * 端口
     */
    @Column(name = "port")
    private Integer port = null;

    /**
     * Sent to guacd as username for every protocol except VNC and Kubernetes.
     */
    @Column(name = "username")
    private String username = "";

    /**
     * Sent as password for every protocol except Kubernetes, including VNC.
     */
    @Column(name = "password")
    private String password = "";

    /**
     * 与 guacd 之间的加密（none、ssl）
     */
    @Column(name = "guacd_encryption")
    private String guacdEncryption = "";

    /**
     * 忽略证书（true、false）
     */
    @Column(name = "ignore_cert")
    private String ignoreCert = "";

    /**
     * kubernetes：使用SSL（true、false）
     */
    @Column(name = "use_ssl")
    private String useSsl = "";

    /**
     * Certificate and key text is only used when the protocol is Kubernetes, where it is passed as
     * ca-cert, client-cert and client-key.
     */
    @Column(name = "ca_cert")
    private String caCert = "";

    @Column(name = "client_cert")
    private String clientCert = "";

    @Column(name = "client_key")
    private String clientKey = "";

    /**
     * namespace, pod, container and execCommand feed the guacd Kubernetes parameters of the same
     * meaning; empty strings are skipped rather than sent.
     */
    @Column(name = "namespace")
    private String namespace = "";

    @Column(name = "pod")
    private String pod = "";

    @Column(name = "container")
    private String container = "";

    @Column(name = "exec_command")
    private String execCommand = "";

    /**
     * Audit fields follow; create_user and create_time are declared NOT NULL.
     */
    @Column(name = "create_user", nullable = false)
    @JsonDeserialize(using = LongJsonDeserializer.class)
    @JsonSerialize(using = LongJsonSerializer.class)
    private Long createUser = null;

    /**
     * Times travel as text in the yyyy-MM-dd HH:mm:ss form through the JSR-310 serializers.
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
