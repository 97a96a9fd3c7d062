package com.lorvotix.cloud.common.dto;

import lombok.Data;

/**
 * 分页参数
 *
 */
@Data
public class PageDto {

    /**
     * 页码，从1开始
     */
    private Integer pageNo = 1;

    /**
     * 每页条数
     */
    private Integer pageSize = 10;
}
