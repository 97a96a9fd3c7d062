package com.lorvotix.cloud.admin.dto;

import com.alibaba.excel.annotation.ExcelIgnore;
import com.alibaba.excel.annotation.ExcelProperty;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 用户导入对象(Excel 每行一个用户: 用户名称、登录账号、账号密码)
 */
@AllArgsConstructor
@NoArgsConstructor
@Data
public class UserImportDto implements Serializable {

    /**
     * The column index binds by position, so column 0 fills userName whatever its header text.
     */
    @ExcelProperty(value = "用户名称", index = 0)
    private String userName = "";

    @ExcelProperty(value = "登录账号", index = 1)
    private String loginAccount = "";

    @ExcelProperty(value = "账号密码", index = 2)
    private String password = "";

    /**
     * Excluded from Excel reading and writing, so it stays null until code sets it.
     */
    @ExcelIgnore
    private Long userId = null;
}
