/*
 * Maps the quartz_job table to a job defined by a Java class name, a cron expression and parameter
 * text, rather than the invoke-target text that QrtzTask uses. QuartzJobController binds it from
 * query parameters as the list filter, and from the JSON body, checked with @Valid, for insert and
 * update. Empty-string defaults mean an omitted name, group, class or cron fails @NotBlank instead
 * of binding null. Ids and times use the same JSON serializers and date pattern as QrtzTask.
 */
package com.lorvotix.cloud.monitor.quartz.entity;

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
import jakarta.validation.constraints.NotBlank;

import java.io.Serializable;
import java.time.LocalDateTime;

import lombok.Data;

import org.hibernate.validator.constraints.Length;

/**
 * 定时任务（任务类 + JSON 参数），monitor/quartz/job 与 quartz/job 两组接口共用
 */
@Data
@Entity
@Table(name = "quartz_job")
public class QuartzJob implements Serializable {

    /**
     * No generation strategy is declared, so the id must be assigned before the entity is
     * persisted.
     */
    @Id
    @Column(name = "id", nullable = false)
    @JsonDeserialize(using = LongJsonDeserializer.class)
    @JsonSerialize(using = LongJsonSerializer.class)
    private Long id = null;

    @Column(name = "job_name", nullable = false)
    @NotBlank(message = "任务名称不能为空")
    @Length(message = "任务名称超出最大长度限制", max = 64)
    private String jobName = "";

    @Column(name = "job_group", nullable = false)
    @NotBlank(message = "任务组名不能为空")
    @Length(message = "任务组名超出最大长度限制", max = 64)
    private String jobGroup = "";

    /**
     * 任务执行类（实现 org.quartz.Job 的类全名）
     */
    @Column(name = "bean_class", nullable = false)
    @NotBlank(message = "任务执行类不能为空")
    private String beanClass = "";

    /**
     * Only blankness is checked; nothing here confirms that the text parses as a cron expression.
     */
    @Column(name = "cron_expression", nullable = false)
    @NotBlank(message = "Cron表达式不能为空")
    private String cronExpression = "";

    /**
     * 任务参数（JSON 对象文本）
     */
    @Column(name = "job_data_map")
    private String jobDataMap = "";

    /**
     * No validation or default code applies; a new instance carries an empty string.
     */
    @Column(name = "status", nullable = false)
    private String status = "";

    /**
     * Defaults to 0 when the bound input does not supply it, though the column itself accepts
     * null.
     */
    @Column(name = "order_no")
    private Integer orderNo = 0;

    /**
     * Nullable; the insert endpoint fills it, but the update endpoint does not.
     */
    @Column(name = "create_user")
    @JsonDeserialize(using = LongJsonDeserializer.class)
    @JsonSerialize(using = LongJsonSerializer.class)
    private Long createUser = null;

    /**
     * Required by the column but null by default, so it must be set before insert.
     */
    @Column(name = "create_time", nullable = false)
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonDeserialize(using = LocalDateTimeDeserializer.class)
    @JsonSerialize(using = LocalDateTimeSerializer.class)
    private LocalDateTime createTime = null;

    @Column(name = "modify_time")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonDeserialize(using = LocalDateTimeDeserializer.class)
    @JsonSerialize(using = LocalDateTimeSerializer.class)
    private LocalDateTime modifyTime = null;

    /**
     * 下次执行时间（按 cron 计算，不入库）
     */
    @Transient
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonDeserialize(using = LocalDateTimeDeserializer.class)
    @JsonSerialize(using = LocalDateTimeSerializer.class)
    private LocalDateTime nextExecDate = null;
}
