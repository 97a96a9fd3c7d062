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
import jakarta.validation.constraints.Max;
import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.NotNull;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.hibernate.validator.constraints.Length;

/**
 * 平台实体类
 */
@Entity
@Table(name = "sys_guids")
@Data
@NoArgsConstructor
@AllArgsConstructor
public class SysGuids implements Serializable {

    /**
     * 平台唯一标识
     */
    @Id
    @Column(name = "guid", nullable = false)
    private String guid = "";
    /**
     * 平台编码
     */
    @Column(name = "guid_code", nullable = false)
    @NotEmpty(message = "平台编码不能为空")
    @Length(max = 10, message = "平台编码超出最大长度限制")
    private String guidCode = "";
    /**
     * 平台名称
     */
    @Column(name = "guid_name", nullable = false)
    @NotEmpty(message = "平台名称不能为空")
    @Length(max = 100, message = "平台名称超出最大长度限制")
    private String guidName = "";
    /**
     * 上级平台唯一标识
     */
    @Column(name = "upper_id", nullable = false)
    private String upperId = "";
    /**
     * 内部编码
     */
    @Column(name = "inner_code", nullable = false)
    private String innerCode = "";
    /**
     * 当前版本
     */
    @Column(name = "version_no", nullable = false)
    @NotEmpty(message = "当前版本不能为空")
    private String versionNo = "";
    /**
     * 排序编号
     */
    @Column(name = "order_no", nullable = false)
    @NotNull(message = "排序编号不能为空")
    @Min(value = 1, message = "排序编号请输入1~9999之间的整数")
    @Max(value = 9999, message = "排序编号请输入1~9999之间的整数")
    private Integer orderNo;
    /**
     * 创建人
     */
    @Column(name = "create_user", nullable = false)
    @JsonDeserialize(using = LongJsonDeserializer.class)
    @JsonSerialize(using = LongJsonSerializer.class)
    private Long createUser;
    /**
     * 创建时间
     */
    @Column(name = "create_time", nullable = false)
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonDeserialize(using = LocalDateTimeDeserializer.class)
    @JsonSerialize(using = LocalDateTimeSerializer.class)
    private LocalDateTime createTime;
    /**
     * 修改人
     */
    @Column(name = "modify_user")
    @JsonDeserialize(using = LongJsonDeserializer.class)
    @JsonSerialize(using = LongJsonSerializer.class)
    private Long modifyUser;
    /**
     * 修改时间
     */
    @Column(name = "modify_time")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonDeserialize(using = LocalDateTimeDeserializer.class)
    @JsonSerialize(using = LocalDateTimeSerializer.class)
    private LocalDateTime modifyTime;
    /**
     * 子平台
     */
    @Transient
    private List<SysGuids> children;
}
