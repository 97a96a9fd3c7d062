/*
 * A JPA entity for logs_oper. LogAspect builds each row, and AsyncFactory.recordOper adds the
 * location and inserts it. The same class is used for JSON and Excel. Only fields with
 * @ExcelProperty are exported, so operId is not. Columns are 20 wide unless a field sets 40. Text
 * fields start as "", so anything the aspect skips, such as request data when there is no request,
 * is stored as an empty string. The businessType and operatorType columns hold the enums' value
 * strings. The Excel converter maps those values back to labels through the named enums.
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
 * 操作日志记录，由 @Log 切面写入
 */
@Data
@Entity
@Table(name = "logs_oper")
@ExcelIgnoreUnannotated
@ColumnWidth(20)
public class LogsOper implements Serializable {

    /**
     * The id uses the custom Long JSON serializer and deserializer. No generated value is declared
     * in this mapping.
     */
    @Id
    @Column(name = "oper_id", nullable = false)
    @JsonDeserialize(using = LongJsonDeserializer.class)
    @JsonSerialize(using = LongJsonSerializer.class)
    private Long operId = null;

    @Column(name = "title", nullable = false)
    @ExcelProperty("操作模块")
    private String title = "";

    /**
     * 业务类型（BusinessTypeEnum 的 value）
     */
    @Column(name = "business_type", nullable = false)
    @ExcelProperty(value = "业务类型", converter = CustomTextValueConverter.class)
    @ExcelEnumCover(targetCoverEnum = "com.lorvotix.cloud.logs.enums.BusinessTypeEnum")
    private String businessType = "";

    /**
     * 操作人类别（OperatorType 的 value）
     */
    @Column(name = "operator_type", nullable = false)
    @ExcelProperty(value = "操作人类别", converter = CustomTextValueConverter.class)
    @ExcelEnumCover(targetCoverEnum = "com.lorvotix.cloud.logs.aspect.enums.OperatorType")
    private String operatorType = "";

    /**
     * Holds the declaring type plus the method name and "()", without parameter types.
     */
    @Column(name = "method")
    @ExcelProperty("请求方法")
    @ColumnWidth(40)
    private String method = "";

    /**
     * The HTTP verb. It also decides whether operParam came from the query map (GET) or from the
     * handler arguments.
     */
    @Column(name = "request_method")
    @ExcelProperty("请求方式")
    private String requestMethod = "";

    /**
     * Remains "" when the request has no LoginUser in its CURRENT_USER attribute.
     */
    @Column(name = "oper_name", nullable = false)
    @ExcelProperty("操作人员")
    private String operName = "";

    /**
     * Filled from getRequestURI, so the query string is not part of it.
     */
    @Column(name = "oper_url")
    @ExcelProperty("请求地址")
    @ColumnWidth(40)
    private String operUrl = "";

    @Column(name = "oper_ip", nullable = false)
    @ExcelProperty("操作地址")
    private String operIp = "";

    /**
     * Resolved from operIp on the background thread, not during the request.
     */
    @Column(name = "oper_location")
    @ExcelProperty("操作地点")
    private String operLocation = "";

    /**
     * Serialised with password-like properties removed and cut to 2000 characters.
     */
    @Column(name = "oper_param")
    @ExcelProperty("请求参数")
    @ColumnWidth(40)
    private String operParam = "";

    /**
     * The method's return value as filtered JSON, cut to 2000 characters. It is "" for void
     * methods and when the call threw.
     */
    @Column(name = "json_result")
    @ExcelProperty("返回参数")
    @ColumnWidth(40)
    private String jsonResult = "";

    /**
     * 操作状态（0正常 1异常）
     */
    @Column(name = "status", nullable = false)
    @ExcelProperty(value = "状态", converter = CustomTextValueConverter.class)
    @ExcelEnumCover(targetCoverExp = "0=正常,1=异常")
    private String status = "";

    /**
     * Holds the ReqResult message or the exception message, or the exception's class name when
     * that message is null. It is "" on success.
     */
    @Column(name = "error_msg")
    @ExcelProperty("错误消息")
    @ColumnWidth(40)
    private String errorMsg = "";

    @Column(name = "oper_time", nullable = false)
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonDeserialize(using = LocalDateTimeDeserializer.class)
    @JsonSerialize(using = LocalDateTimeSerializer.class)
    @ExcelProperty("操作时间")
    @DateTimeFormat("yyyy-MM-dd HH:mm:ss")
    private LocalDateTime operTime = null;
}
