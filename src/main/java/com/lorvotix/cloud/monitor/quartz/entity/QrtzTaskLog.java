/*
 * Maps the qrtz_task_log table to an execution record and also serves as the row model for
 * EasyExcel export. @ExcelIgnoreUnannotated limits the sheet to fields with @ExcelProperty, so id
 * is never exported, and @ColumnWidth(20) on the class sets the default width, which invokeTarget
 * and message widen to 40. On export, status passes through CustomTextValueConverter with the
 * 0=正常,1=失败 mapping, so stored codes appear as labels. JSON and Excel use the same yyyy-MM-dd
 * HH:mm:ss pattern for both times.
 */
package com.lorvotix.cloud.monitor.quartz.entity;

import com.alibaba.excel.annotation.ExcelIgnoreUnannotated;
import com.alibaba.excel.annotation.ExcelProperty;
import com.alibaba.excel.annotation.format.DateTimeFormat;
import com.alibaba.excel.annotation.write.style.ColumnWidth;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.datatype.jsr310.deser.LocalDateTimeDeserializer;
import com.fasterxml.jackson.datatype.jsr310.ser.LocalDateTimeSerializer;
import com.lorvotix.cloud.common.annotation.serializer.LongJsonDeserializer;
import com.lorvotix.cloud.common.annotation.serializer.LongJsonSerializer;
import com.lorvotix.cloud.common.utils.excel.CustomTextValueConverter;
import com.lorvotix.cloud.common.utils.excel.ExcelEnumCover;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.io.Serializable;
import java.time.LocalDateTime;

import lombok.Data;

/**
 * 定时任务执行日志，每次执行写一条
 */
@Data
@Entity
@Table(name = "qrtz_task_log")
@ExcelIgnoreUnannotated
@ColumnWidth(20)
public class QrtzTaskLog implements Serializable {

    /**
     * No generation strategy is declared, so the id must be assigned before insert.
     */
    @Id
    @Column(name = "id", nullable = false)
    @JsonDeserialize(using = LongJsonDeserializer.class)
    @JsonSerialize(using = LongJsonSerializer.class)
    private Long id = null;

    @Column(name = "task_name", nullable = false)
    @ExcelProperty("任务名称")
    private String taskName = "";

    @Column(name = "task_group", nullable = false)
    @ExcelProperty("任务组名")
    private String taskGroup = "";

    /**
     * Nullable here, unlike the required invoke target on QrtzTask.
     */
    @Column(name = "invoke_target")
    @ExcelProperty("调用目标")
    @ColumnWidth(40)
    private String invokeTarget = "";

    /**
     * 执行状态（0正常 1失败）
     */
    @Column(name = "status", nullable = false)
    @ExcelProperty(value = "执行状态", converter = CustomTextValueConverter.class)
    @ExcelEnumCover(targetCoverExp = "0=正常,1=失败")
    private String status = "";

    @Column(name = "message")
    @ExcelProperty("日志信息")
    @ColumnWidth(40)
    private String message = "";

    @Column(name = "start_time", nullable = false)
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonDeserialize(using = LocalDateTimeDeserializer.class)
    @JsonSerialize(using = LocalDateTimeSerializer.class)
    @ExcelProperty("开始时间")
    @DateTimeFormat("yyyy-MM-dd HH:mm:ss")
    private LocalDateTime startTime = null;

    /**
     * Nullable, unlike start_time, so a row may carry a start time with no end time.
     */
    @Column(name = "end_time")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonDeserialize(using = LocalDateTimeDeserializer.class)
    @JsonSerialize(using = LocalDateTimeSerializer.class)
    @ExcelProperty("结束时间")
    @DateTimeFormat("yyyy-MM-dd HH:mm:ss")
    private LocalDateTime endTime = null;
}
