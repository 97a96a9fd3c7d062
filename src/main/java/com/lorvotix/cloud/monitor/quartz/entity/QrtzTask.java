/*
 * Maps the qrtz_task table to a scheduled task described by a text invoke target, a cron
 * expression, a misfire policy code, a concurrency flag and a scheduler status name. QuartzHandler
 * builds the Quartz job and trigger from it: id and taskGroup form both keys, concurrent picks the
 * job class and misfirePolicy sets the trigger's misfire handling. String fields default to empty
 * text, so a body that omits the name, group, target or cron fails @NotBlank instead of binding
 * null. By default, misfirePolicy "0" keeps Quartz's own handling and concurrent "1" selects the
 * class that disallows concurrent runs.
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
 * 定时任务。启动时整个对象放进 JobDataMap（"TASK_PROPERTIES"），随 JDBC 任务库序列化保存。
 */
@Data
@Entity
@Table(name = "qrtz_task")
public class QrtzTask implements Serializable {

    /**
     * A fixed version id keeps serialized copies readable after compatible class changes; changing
     * it makes stored copies fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * No generation strategy is declared, so the id must be set before the entity is persisted;
     * its text form is the Quartz job and trigger name.
     */
    @Id
    @Column(name = "id", nullable = false)
    @JsonDeserialize(using = LongJsonDeserializer.class)
    @JsonSerialize(using = LongJsonSerializer.class)
    private Long id = null;

    @Column(name = "task_name", nullable = false)
    @NotBlank(message = "任务名称不能为空")
    @Length(message = "任务名称超出最大长度限制", max = 64)
    private String taskName = "";

    @Column(name = "task_group", nullable = false)
    @NotBlank(message = "任务组名不能为空")
    @Length(message = "任务组名超出最大长度限制", max = 64)
    private String taskGroup = "";

    /**
     * 调用目标，如 dbTask.backUp('127.0.0.1','3306','cloud','cloud','cloud','/tmp/backup') 或 scriptTask.runScript('...')
     */
    @Column(name = "invoke_target", nullable = false)
    @NotBlank(message = "调用目标不能为空")
    @Length(message = "调用目标超出最大长度限制", max = 500)
    private String invokeTarget = "";

    /**
     * Only blankness is checked here; an unparsable expression fails later in
     * CronScheduleBuilder.cronSchedule when the task is started.
     */
    @Column(name = "cron_expression", nullable = false)
    @NotBlank(message = "Cron表达式不能为空")
    private String cronExpression = "";

    /**
     * 计划执行错误策略（0默认 1立即执行 2执行一次 3放弃执行）
     */
    @Column(name = "misfire_policy", nullable = false)
    private String misfirePolicy = "0";

    /**
     * 是否并发执行（0允许 1禁止）
     */
    @Column(name = "concurrent", nullable = false)
    private String concurrent = "1";

    /**
     * 调度状态（Trigger.TriggerState 名称，NONE 为未加入调度）
     */
    @Column(name = "status", nullable = false)
    private String status = "";

    @Column(name = "create_user")
    @JsonDeserialize(using = LongJsonDeserializer.class)
    @JsonSerialize(using = LongJsonSerializer.class)
    private Long createUser = null;

    /**
     * The column is non-null but the field starts as null, so it must be set before insert.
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
