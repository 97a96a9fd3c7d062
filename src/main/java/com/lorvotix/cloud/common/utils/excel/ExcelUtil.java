package com.lorvotix.cloud.common.utils.excel;

import com.alibaba.excel.EasyExcelFactory;

import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Excel 导出工具（EasyExcel），列由实体上的 @ExcelProperty 决定
 */
public class ExcelUtil {

    private ExcelUtil() {
    }

    /**
     * 将数据写成 .xlsx 下载给浏览器
     *
     * @param response  响应
     * @param fileName  文件名（不含扩展名）
     * @param sheetName 工作表名
     * @param clazz     行类型
     * @param dataList  数据
     */
    public static <T> void export2Web(HttpServletResponse response, String fileName, String sheetName,
                                      Class<T> clazz, List<T> dataList) throws IOException {
        response.setContentType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        response.setCharacterEncoding("utf-8");
        String encodedName = URLEncoder.encode(fileName, StandardCharsets.UTF_8).replace("+", "%20");
        response.setHeader("Content-Disposition", "attachment;filename*=utf-8''" + encodedName + ".xlsx");
        EasyExcelFactory.write(response.getOutputStream(), clazz).sheet(sheetName).doWrite(dataList);
    }
}
