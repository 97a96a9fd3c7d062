/*
 * Collects user rows streamed from an EasyExcel read and, once parsing ends, hands them to
 * SysUsersService.importUsers in a single call. The buffered list is never cleared, so reusing one
 * listener for a second read would carry the earlier rows into the next import.
 */
package com.lorvotix.cloud.admin.listener;

import com.alibaba.excel.context.AnalysisContext;
import com.alibaba.excel.event.AnalysisEventListener;
import com.lorvotix.cloud.admin.dto.UserImportDto;
import com.lorvotix.cloud.admin.service.SysUsersService;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 用户数据导入监听类
 **/
public class UsersListener extends AnalysisEventListener<UserImportDto> {

    private static final Logger log = LoggerFactory.getLogger(UsersListener.class);

    private static final Integer IMPORT_LIMIT = 1000;

    /**
     * 已解析的用户数据，最多保留1000条
     */
    private final List<UserImportDto> usersList = new ArrayList<>(IMPORT_LIMIT);
    /**
     * 用于导入用户数据的service
     */
    private final SysUsersService usersService;

    /**
     * @param usersService 用于导入用户数据的service
     */
    public UsersListener(SysUsersService usersService) {
        this.usersService = usersService;
    }

    /**
     * 每解析一行数据调用一次，超出上限的行被忽略
     * @param users 一行数据
     */
    @Override
    public void invoke(UserImportDto users, AnalysisContext context) {
        // The size is checked before adding, so the 1001st row sees size 1000 and is dropped
        // without an error or a log entry.
        if(usersList.size() < IMPORT_LIMIT){
            usersList.add(users);
        }
    }

    /**
     * 所有数据解析完成后导入用户
     * @param context
     */
    @Override
    public void doAfterAllAnalysed(AnalysisContext context) {
        // Runs after the last row, and an empty sheet still calls importUsers, with an empty list.
        usersService.importUsers(usersList);
    }
}
