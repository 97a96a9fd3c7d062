/*
 * Reads operation-log rows from an Excel sheet through EasyExcel's listener callbacks. Each row
 * gets a fresh id and is buffered, and the buffer is handed to LogsOperService.insert once it
 * holds 1000 rows. A final flush after parsing saves whatever is left.
 */
package com.lorvotix.cloud.logs.listener;

import com.alibaba.excel.context.AnalysisContext;
import com.alibaba.excel.event.AnalysisEventListener;
import com.lorvotix.cloud.common.utils.IdWorker;
import com.lorvotix.cloud.logs.entity.LogsOper;
import com.lorvotix.cloud.logs.service.LogsOperService;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 操作日志记录 处理excel数据
 * 读取操作中的每条数据
 */
public class LogsOperListener extends AnalysisEventListener<LogsOper> {

    /**
     * 日志
     */
    private static final Logger log = LoggerFactory.getLogger(LogsOperListener.class);

    /**
     * 每隔1000条存储一次，然后清理list，方便内存回收
     */
    private final static Integer BATCH_COUNT = 1000;
    /**
     * 缓存的数据
     */
    private List<LogsOper> dataList = new ArrayList<LogsOper>(BATCH_COUNT);
    /**
     * 操作类
     */
    private final LogsOperService logsOperService;

    /**
     * The service is passed in because this class is created with new, not injected. The buffer
     * lives in the instance, so use one listener per read.
     */
    public LogsOperListener(LogsOperService logsOperService) {
        this.logsOperService = logsOperService;
    }

    /**
     * 这个每一条数据解析都会来调用
     *
     * @param data    one row value. Is is same as {@link AnalysisContext#readRowHolder()}
     * @param context analysis context
     */
    @Override
    public void invoke(LogsOper data, AnalysisContext context) {
        // Any id already in the sheet is overwritten with a new IdWorker id.
        data.setOperId(IdWorker.getInstance().nextId());
        dataList.add(data);
        // 达到BATCH_COUNT了，需要去存储一次，防止数据几万条数据在内存，容易OOM
        if (dataList.size() >= BATCH_COUNT) {
            // With 2,500 rows, inserts run at row 1000 and row 2000. The last 500 are saved by
            // doAfterAllAnalysed.
            saveExcelData();
            // 存储完成清理 list
            dataList = new ArrayList<LogsOper>(BATCH_COUNT);
        }
    }

    /**
     * 所有数据解析完成了 都会来调用
     *
     * @param context
     */
    @Override
    public void doAfterAllAnalysed(AnalysisContext context) {
        // 这里也要保存数据，确保最后遗留的数据也被存储
        saveExcelData();
    }

    /**
     * 存储缓存的数据
     */
    private void saveExcelData() {
        // Rows are inserted one call at a time. If the row count is an exact multiple of 1000, the
        // buffer is empty here at the end and the final flush does nothing.
        for (LogsOper logsOper : dataList) {
            logsOperService.insert(logsOper);
        }
    }
}
