package com.lorvotix.cloud.common.utils;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * One page of a query: the rows of the page and the totals of the whole result.
 */
@Data
public class QueryResult<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    /** rows matched by the whole query */
    private long total;

    private int pageCount;

    /** 1-based page number */
    private int pageIndex;

    private int numPerPage;

    /** the page's rows; DecryptFieldAspect reads this field by name */
    private List<T> rows;
}
