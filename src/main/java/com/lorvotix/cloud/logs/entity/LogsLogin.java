/*
 * A JPA entity for the logs_login table. The same class is used for JSON responses and Excel
 * export. @ExcelIgnoreUnannotated means only fields with @ExcelProperty become columns, so loginId
 * is never exported. @ColumnWidth(20) sets the default width, and msg overrides it with 40. Text
 * fields start as "", so a field left unset is written as an empty string, not null.
 */
package com.lorvotix.cloud.logs.entity;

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
 * 系统登录日志
 */
@Data
@Entity
@Table(name = "logs_login")
@ExcelIgnoreUnannotated
@ColumnWidth(20)
public class LogsLogin implements Serializable {

    /**
     * The id uses the custom Long serializer and deserializer on the JSON side. The mapping
     * declares no generated value.
     */
    @Id
    @Column(name = "login_id", nullable = false)
    @JsonDeserialize(using = LongJsonDeserializer.class)
    @JsonSerialize(using = LongJsonSerializer.class)
    private Long loginId = null;

    /**
     * The user name is required by the column mapping. AsyncFactory replaces a null name with "".
     */
    @Column(name = "user_name", nullable = false)
    @ExcelProperty("用户账号")
    private String userName = "";

    /**
     * When no request was available, AsyncFactory stores "" here.
     */
    @Column(name = "ipaddr", nullable = false)
    @ExcelProperty("登录地址")
    private String ipaddr = "";

    /**
     * AsyncFactory resolves this from the IP on a background thread, and leaves it "" when the IP
     * is empty.
     */
    @Column(name = "login_location")
    @ExcelProperty("登录地点")
    private String loginLocation = "";

    /**
     * Filled from the parsed User-Agent header.
     */
    @Column(name = "browser")
    @ExcelProperty("浏览器")
    private String browser = "";

    @Column(name = "os")
    @ExcelProperty("操作系统")
    private String os = "";

    /**
     * 登录状态（0成功 1失败）
     */
    @Column(name = "status", nullable = false)
    @ExcelProperty(value = "登录状态", converter = CustomTextValueConverter.class)
    @ExcelEnumCover(targetCoverExp = "0=成功,1=失败")
    private String status = "";

    /**
     * This column is set to 40 wide because messages run longer than the other fields.
     */
    @Column(name = "msg")
    @ExcelProperty("提示消息")
    @ColumnWidth(40)
    private String msg = "";

    /**
     * The same pattern is used for JSON and Excel, so both show times like "2024-01-31 08:05:00".
     */
    @Column(name = "login_time", nullable = false)
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonDeserialize(using = LocalDateTimeDeserializer.class)
    @JsonSerialize(using = LocalDateTimeSerializer.class)
    @ExcelProperty("登录时间")
    @DateTimeFormat("yyyy-MM-dd HH:mm:ss")
    private LocalDateTime loginTime = null;
}
