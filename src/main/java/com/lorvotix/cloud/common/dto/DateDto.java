/*
 * Holds the start and end dates of a query range, each bound by Spring from day-only yyyy-MM-dd
 * text.
 */
package com.lorvotix.cloud.common.dto;

import java.util.Date;

import lombok.Data;

import org.springframework.format.annotation.DateTimeFormat;

@Data
public class DateDto {

    /**
     * 查询起始时间
     */
    @DateTimeFormat(pattern = "yyyy-MM-dd")
    private Date queryStartDate = null;
    /**
     * 查询结束时间
     */
    @DateTimeFormat(pattern = "yyyy-MM-dd")
    private Date queryEndDate = null;
}
